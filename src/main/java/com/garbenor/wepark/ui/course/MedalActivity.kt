/*
 * Shows one student's medals in a pull-to-refresh list. The student id comes from the "stuId"
 * intent extra, and the same id goes to both the adapter and the medal request. initView wires the
 * list and starts the first load, and each pull-to-refresh calls getMedal again. On success the
 * whole list is replaced. On error code 700 or 600 the stored token and userId are removed, the
 * application exits and the login screen opens.
 */
package com.garbenor.wepark.ui.course

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Medal
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.MedalAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.startActivity

class MedalActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.layout_common_list
    }

    /**
     * Falls back to an empty string when the extra is missing, so the request and the adapter
     * always get a non-null id.
     */
    private val stuId by lazy { intent.getStringExtra("stuId") ?: "" }

    /**
     * The adapter holds this same list instance, so it is changed in place and then notified,
     * never reassigned.
     */
    val list = arrayListOf<Medal>()
    val adapter by lazy { MedalAdapter(list) }

    override fun initView() {
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        // Set before the first load so items bind with the student id from the start.
        adapter.stuId = stuId
        // Only refresh is enabled and there is no paging, so each load replaces the full list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { getMedal() }
        getMedal()
    }

    private fun getMedal() {
        HttpManager.stuMedal(stuId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<ArrayList<Medal>?>(this) {
                override fun onSuccess(msg: String?, data: ArrayList<Medal>?) {
                    refreshLayout.finishRefresh(true)
                    list.clear()
                    // A null payload becomes an empty list, so old medals are cleared rather than
                    // kept.
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // For 700 or 600 the refresh indicator is stopped before the session data is
                    // removed and the app leaves for login. The base handler is not called here.
                    if (code == 700 || code == 600) {
                        refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        // Every other code goes to the base subscriber's handling, and then the
                        // refresh is marked as failed.
                        super.onError(code, msg)
                        refreshLayout.finishRefresh(false)
                    }
                    dismissDialog()
                }

            })
    }

    override fun initClick() {
    }
}
