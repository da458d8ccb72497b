/*
 * Shows a paged list of world cup match records for the student held by the hosting
 * MyWorldActivity, with pull-to-refresh and load-more. onFirstVisibleToUser registers with
 * EventBus, wires the RecyclerView and both listeners, then calls getData for the first page.
 * getData replaces or extends the list that the adapter wraps, and on failure rolls the page
 * counter back. An EmptyEvent with code 14 starts an automatic refresh, and onDestroy unregisters
 * from EventBus.
 */
package com.garbenor.wepark.ui.worldcup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.WorldCupRecord
import com.garbenor.wepark.network.entity.WorldCupRecordItem
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.WorldCupRecordAdapter
import com.garbenor.wepark.utils.event.EmptyEvent

import kotlinx.android.synthetic.main.fragment_wc_record.*
import org.jetbrains.anko.support.v4.startActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WorldRecordFragment: BaseFragment() {

    /**
     * One-based page number: a refresh resets it to 1, load-more increments it before the request,
     * and a failed request decrements it again.
     */
    private var page = 1
    private val list = arrayListOf<WorldCupRecordItem>()
    /**
     * The adapter wraps this same list instance, so clearing or adding to list and then calling
     * notifyDataSetChanged is all the view needs.
     */
    private val adapter = WorldCupRecordAdapter(list)

    override fun contentViewId() = R.layout.fragment_wc_record

    override fun onFirstVisibleToUser() {
        // Registration happens only on first visibility and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        getData()
    }

    private fun getData(){
        // The host must be a MyWorldActivity or this cast throws. A null stu sends an empty id and
        // 0 for isStudent.
        val activity = requireActivity() as MyWorldActivity
        HttpManager.getWorldCupMatchRecord(activity.stu?.id?:"", activity.stu?.isStudent?:0, page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<WorldCupRecord>(this@WorldRecordFragment){
                    override fun isShowToast() = true
                    override fun onSuccess(msg: String?, data: WorldCupRecord?) {
                        dismissDialog()
                        tv_total.text = "总场次：${data?.totalSession ?: 0}场"
                        // Page 1 replaces the contents, and later pages append. For example, page
                        // 3 adds its rows after the 2 pages already shown.
                        if(page == 1) list.clear()
                        list.addAll(data?.list?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // An empty total list ends the refresh with no more data. If the list is
                        // not empty but this page came back empty, only load-more is closed. A
                        // null data falls through to the plain finish branch.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else if (data?.list?.isEmpty() == true) {
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            if(page == 1) refreshLayout.finishRefresh()
                            else refreshLayout.finishLoadMore()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        // An invalid token clears the stored token and userId, calls exit on the
                        // application, and opens LoginActivity.
                        if(msg == "TOKEN_INVALID"){
                            if(page == 1) refreshLayout.finishRefresh(false)
                            else refreshLayout.finishLoadMore(false)
                            // Undoes the increment from the failed request, so the next load-more
                            // asks for the same page again; a failed refresh keeps page 1.
                            if (page > 1) page--
                            SPUtils.instance()
                                    .remove("token")
                                    .remove("userId")
                                    .apply()
                            (this@WorldRecordFragment.activity!!.application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // Any other error is passed to the base subscriber, which shows a
                            // toast because isShowToast returns true. The spinner stops as failed
                            // and the page is rolled back.
                            super.onError(code, msg)
                            if(page == 1) refreshLayout.finishRefresh(false)
                            else refreshLayout.finishLoadMore(false)
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                })
    }


    @Subscribe
    fun refreshList(e: EmptyEvent){
        // Only events with code 14 trigger the refresh, and other EmptyEvents are ignored.
        if(e.code == 14){
            refreshLayout.autoRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
