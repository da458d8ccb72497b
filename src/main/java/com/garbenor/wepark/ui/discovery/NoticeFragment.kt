/*
 * Lists notices with pull-to-refresh; loading more is turned off. The view is set up once, on
 * first visibility, and getData then loads noticeList into the list that the adapter wraps.
 * Tapping a row opens NoticeDetailActivity with that notice's id. Session expiry is detected by
 * the message "TOKEN_INVALID" rather than by a code.
 */
package com.garbenor.wepark.ui.discovery

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Notice
import com.garbenor.wepark.ui.discovery.adapter.NoticeAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.support.v4.startActivity

class NoticeFragment : BaseFragment() {
    /**
     * The adapter holds this same instance, so it must be changed in place; assigning a new list
     * would leave the adapter showing stale rows.
     */
    private val list = arrayListOf<Notice>()
    private val adapter = NoticeAdapter(list)
    override fun onFirstVisibleToUser() {
        refreshLayout.setEnableLoadMore(false)
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        // Only "id" is passed, so the detail screen uses its TYPE_NOTICE default.
        adapter.setOnItemClickListener { view, position ->
            startActivity<NoticeDetailActivity>(
                "id" to list[position].noticeId
            )
        }
        refreshLayout.setOnRefreshListener {
            getData()
        }
        getData()
    }

    private fun getData() {
        HttpManager.noticeList()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Notice>>(this) {
                override fun onSuccess(msg: String?, data: List<Notice>?) {
                    dismissDialog()
                    refreshLayout.finishRefresh()
                    // Clearing and refilling replaces the whole list on every refresh; null data
                    // gives an empty list, which shows tv_empty.
                    list.clear()
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    tv_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // session expired: clear the login and go back to the login screen
                    if (msg == "TOKEN_INVALID") {
                        // Passing false marks the pull-to-refresh as failed; the refresh is
                        // stopped on both error paths so the indicator never keeps spinning.
                        refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        refreshLayout.finishRefresh(false)
                    }
                    dismissDialog()
                }


            })
    }

    override fun contentViewId(): Int =R.layout.layout_common_list


}
