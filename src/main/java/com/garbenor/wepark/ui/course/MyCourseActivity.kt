/*
 * Lists the courses the user has registered for, with a search box and a type-filter dropdown. The
 * fields type and search hold the query state. The search button and the filter items set these
 * fields and call autoRefresh, whose listener runs getData with them. typeList starts with a fixed
 * entry at index 0, getType_2 appends the server's types, and filters mirrors their names, so
 * dropdown position i matches typeList[i]. cb_type's checked state opens and closes the dropdown.
 * Tapping a course opens the unpaid detail screen when payStatus is 1, and the joined detail
 * screen otherwise.
 */
package com.garbenor.wepark.ui.course

import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.JoinedCourse
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.JoinedCourseAdapter
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_course.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyCourseActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_course
    }

    /**
     * A null value sends no type filter. Otherwise it holds the id of the selected typeList entry.
     */
    var type: Int? = null
    /**
     * A null value means no search term.
     */
    var search: String? = null

    /**
     * Index 0 is a fixed placeholder whose id is never read, because choosing index 0 sets type to
     * null.
     */
    val typeList: ArrayList<CommonData?> = arrayListOf(CommonData(name = "全部"))
    /**
     * Dropdown labels kept in the same order as typeList, filled in getType_2.
     */
    val filters = arrayListOf<String>()
    val filterAdapter = FilterAdapter(filters)

    val datas = arrayListOf<JoinedCourse>()
    val adapter = JoinedCourseAdapter(datas)
    override fun initView() {
        // These controls from the shared layout are not used on this screen, so they are hidden.
        mtvybmcourse.gone()
        cb_shop.invisible()
        tv_sale.invisible()
        tv_distance.invisible()
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = adapter
        refreshLayout.setOnRefreshListener { getData() }
        getData()
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter
        // Runs on its own, apart from the course request. Until it returns, the dropdown is empty.
        getType_2()
    }

    override fun initClick() {
        tv_search.clickDelay {
            // Empty text becomes null so it is not sent as a query, for example "" gives null and
            // "yoga" gives "yoga". The text is not trimmed, so spaces alone are still sent.
            search = et_search.text.toString().let {
                if (it.isEmpty()) null else it
            }
            // Triggers the refresh listener, so getData runs with the new search value.
            refreshLayout.autoRefresh()
        }

        filterAdapter.setOnItemClickListener { _, i ->
            type = if (i == 0) null else typeList[i]!!.id
            filterAdapter.checkedIndex = i
            filterAdapter.notifyDataSetChanged()
            // The button shows a fixed label for position 0 and the chosen type's name otherwise.
            cb_type.text = if (i == 0) "运动营类型" else typeList[i]!!.name
            // Unchecking fires the checked-change listener, which closes the dropdown before the
            // reload starts.
            cb_type.isChecked = false
            refreshLayout.autoRefresh()
        }

        cb_type.setOnCheckedChangeListener { _, b ->
            if (b) {
                bg_filter.visible()
                rv_filter.visible()
                // The dropdown slides in from the top each time it opens.
                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)
            } else {
                closeFilter()
            }
        }

        bg_filter.setOnClickListener {
            // Tapping the backdrop closes the dropdown through the same checked-change path.
            cb_type.isChecked = false
        }

        adapter.setOnItemClickListener { _, i ->
            if (datas[i].payStatus == 1) {
                // Both branches pass orderId and coursePayId, the latter as "id", with request
                // code 1. Only the target screen differs by payStatus.
                startActivityForResult<UnPayCourseDetailActivity>(1
                        , "orderId" to datas[i].orderId
                        , "id" to datas[i].coursePayId
                )
            } else {
                startActivityForResult<JoinedCourseDetailActivity>(1
                        , "orderId" to datas[i].orderId
                        , "id" to datas[i].coursePayId
                )
            }
        }
    }

    /**
     * 获取运动营
     */
    private fun getData() {
        HttpManager.registeredCourses(type, search)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<JoinedCourse>?>(this) {
                    override fun onSuccess(msg: String?, data: List<JoinedCourse>?) {
                        refreshLayout.finishRefresh()
                        datas.clear()
                        // When data is null the list stays empty after the clear.
                        data?.let { datas.addAll(data) }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Uses the same session handling as the other requests: for 700 or 600 the
                        // refresh stops, token and userId are removed, the app exits and login
                        // opens.
                        if (code == 700 || code == 600) {
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance()
                                    .remove("token")
                                    .remove("userId")
                                    .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            refreshLayout.finishRefresh(false)
                        }
                        dismissDialog()
                    }
                })
    }

    private fun getType_2() {
        HttpManager.getCourseAppUserDetails()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<CommonData?>?>(this) {
                    override fun onSuccess(msg: String?, data: List<CommonData?>?) {
                        // Server types are appended after the placeholder, so index 0 stays the
                        // "all" entry.
                        data?.let { typeList.addAll(data) }
                        // Every typeList name, the placeholder first, is copied so the dropdown
                        // positions match typeList indexes.
                        filters.addAll(typeList.map { it!!.name })
                        filterAdapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // This request is not tied to the refresh layout, so no refresh is
                        // finished in either branch.
                        if (code == 700 || code == 600) {
                            SPUtils.instance()
                                    .remove("token")
                                    .remove("userId")
                                    .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()

                    }

                })
    }

    /**
     * Hides the backdrop and list at once, with no closing animation.
     */
    private fun closeFilter() {
        bg_filter.gone()
        rv_filter.gone()
    }

}
