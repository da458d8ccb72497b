/*
 * Shows a practice list for the student whose id comes from the launching intent, filtered by an
 * optional type id and search text. getData fetches the list and getTypes fills the filter
 * choices; both share the same error handling. On error codes 700 or 600, the stored login is
 * cleared, the application exits and the login screen opens. Search, filter picks and
 * pull-to-refresh all reset page to 1 and call getData again. The page counter only decides
 * whether results replace the list and which refresh-layout finish call runs.
 */
package com.garbenor.wepark.ui.course

import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.Practice
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.PracticeAdapter
import com.garbenor.wepark.ui.home.VideoDetailActivity
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_practice_list.*

import org.jetbrains.anko.startActivity

class PracticeListActivity : TransparentStatusBarActivity() {
    /**
     * Falls back to an empty string when the extra is absent, and is sent with every list request.
     */
    private val stuId by lazy { intent.getStringExtra("stuId") ?: "" }
    private var page = 1
    private var typeId: Int? = null
    private var search: String? = null
    /**
     * The same list instance is handed to the adapter, so changes must be followed by a notify
     * call to show up.
     */
    private val list = arrayListOf<Practice>()
    private val adapter = PracticeAdapter(list)
    /**
     * typeList and filters are kept index-aligned, both starting with the "all" entry, so a filter
     * row position maps directly to its CommonData in typeList.
     */
    private val typeList = arrayListOf(CommonData(name = "全部"))
    private val filters = arrayListOf("全部")
    private val filterAdapter = FilterAdapter(filters)
    override fun setContentView(): Int = R.layout.activity_practice_list

    override fun initView() {
        rv_condition.layoutManager = LinearLayoutManager(this)
        rv_condition.adapter = filterAdapter
        rv_video.layoutManager = LinearLayoutManager(this)
        rv_video.adapter = adapter
        // With load-more disabled, the refresh listener is the path that normally fires; it sets
        // page to 1 so getData replaces the list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The list and the type filters are requested independently, so their callbacks may arrive
        // in either order.
        getData()
        getTypes()
    }

    /**
     * Page is not sent with the request; it only selects between replacing and appending and
     * between the refresh and load-more finish calls.
     */
    private fun getData() {
        HttpManager.afterSourceList(stuId, typeId, search).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Practice>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Practice>?) {
                        // On page 1 old rows are dropped before the new ones are added, so a
                        // refresh replaces the list.
                        if (page == 1) {
                            list.clear()
                        }
                        list.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // An empty list after the update, such as a page-1 response of null or no
                        // items, ends the refresh with no more data.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            // Non-empty list but empty response means an appended page brought
                            // nothing new.
                            if (data.isNullOrEmpty()) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                if (page == 1) {
                                    refreshLayout.finishRefresh()
                                } else {
                                    refreshLayout.finishLoadMore()
                                }
                            }

                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // 700 / 600: login no longer valid, clear it and go to login
                        if (code == 700|| code == 600) {
                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                            }
                            // Rolling page back keeps the counter on the last loaded page so a
                            // retry asks for the same one.
                            if (page > 1) page--
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                            }
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                })
    }

    private fun getTypes() {
        HttpManager.queryArrangeCourseList().defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<CommonData>>(this) {
                    override fun onSuccess(msg: String?, data: List<CommonData>?) {
                        val list = data ?: arrayListOf()
                        // Appending to both lists in the same order preserves the index alignment;
                        // calling this twice would duplicate the entries.
                        typeList += list
                        filters += list.map { it.name }
                        filterAdapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // 700 / 600: login no longer valid, clear it and go to login
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    override fun initClick() {
        tv_search.clickDelay {
            val s = et_search.text.toString()
            // Blank text becomes null so no search term is sent, and autoRefresh runs the refresh
            // listener, which resets page to 1.
            search = if (s.isEmpty()) null else s
            refreshLayout.autoRefresh()
        }
        // Type 3 is passed through unchanged to VideoDetailActivity together with the row's ids.
        adapter.setOnItemClickListener { _, position ->
            startActivity<VideoDetailActivity>("id" to list[position].videoId,
                    "courseId" to list[position].coursePackageId,
                    "scId" to list[position].scId,
                    "type" to 3)
        }
        // The checkbox state drives the filter overlay: checked shows it with a slide-in
        // animation, unchecked hides it.
        cb_type.setOnCheckedChangeListener { _, b ->
            if (b) {
                bg_filter.visible()
                rv_condition.visible()
                val ani = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_condition.startAnimation(ani)
            } else {
                closeFilter()
            }
        }
        // Tapping the dimmed background unchecks the box, which hides the filter through the
        // listener above.
        bg_filter.setOnClickListener {
            cb_type.isChecked = false
        }
        filterAdapter.setOnItemClickListener { _, position ->
            typeId = if (position == 0) null else typeList[position].id
            cb_type.text = if (position == 0) "布置运动营" else filters[position]
            filterAdapter.checkedIndex = position
            filterAdapter.notifyDataSetChanged()
            cb_type.isChecked = false
            refreshLayout.autoRefresh()
        }
    }

    private fun closeFilter() {
        bg_filter.gone()
        rv_condition.gone()
    }
}
