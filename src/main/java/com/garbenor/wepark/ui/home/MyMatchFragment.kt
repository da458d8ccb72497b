/*
 * Shows a paged list of Match items for one category, with pull-to-refresh and load-more. The
 * category comes from the fragment arguments and is sent with the page number on every request.
 * Refresh resets the shared page counter, load-more advances it, and a failure rolls it back. Each
 * response is written into the one list that the adapter reads. An OK result from the detail
 * screen starts a fresh reload.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.ui.home.adapter.MatchAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class MyMatchFragment : BaseFragment() {

    companion object {
        const val TYPE_ALL = 0
        const val TYPE_UN_START = 1
        const val TYPE_DOING = 2
        const val TYPE_FINISHED = 3
        const val TYPE_CANCELED = 4
        /**
         * The category is kept in the arguments bundle so it survives fragment recreation; pass
         * one of the TYPE_ constants.
         */
        fun newInstance(type: Int): MyMatchFragment {
            return MyMatchFragment().apply {
                arguments = bundleOf("type" to type)
            }
        }
    }

    private val type by lazy {
        // Read once on first use; missing arguments or a missing key both fall back to TYPE_ALL.
        arguments?.getInt("type", TYPE_ALL) ?: TYPE_ALL
    }

    /**
     * The callback reads this again when the response arrives, to decide between replacing and
     * appending the list.
     */
    var page = 1
    private val list = arrayListOf<Match>()

    /**
     * The adapter holds this same list instance, so the callbacks change it in place and then
     * notify the adapter.
     */
    private val adapter = MatchAdapter(list, true)

    override fun contentViewId(): Int {
        return R.layout.layout_common_list
    }

    override fun onFirstVisibleToUser() {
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
        // The first request goes out with page still at 1, so it replaces the list.
        getData()

        // Because the adapter and the click handler share the same list, the position indexes it
        // directly.
        adapter.setOnItemClickListener { _, position ->
            startActivityForResult<MyMatchDetailActivity>(
                    1,
                    "id" to list[position].id
            )
        }
    }

    private fun getData() {
        HttpManager.queryMyCompetitionList(type, page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Match>>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // Example: a refresh returning 10 items clears the list, adds the 10 and
                    // finishes the refresh; a following page-2 load returning nothing keeps the 10
                    // items and marks no more data. Null data is treated as empty.
                    override fun onSuccess(msg: String?, data: List<Match>?) {
                        dismissDialog()
                        if (page == 1) {
                            list.clear()
                        }
                        list.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // The list can only be empty here when nothing has been loaded at all, so
                        // the refresh is finished in the no-more-data state.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            if (data.isNullOrEmpty()) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                if (page == 1)
                                    refreshLayout.finishRefresh()
                                else
                                    refreshLayout.finishLoadMore()

                            }
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        if (msg == "TOKEN_INVALID") {
                            // Session expired: clear the stored login and go back to the login screen
                            if (page == 1)
                                refreshLayout.finishRefresh(false)
                            else
                                refreshLayout.finishLoadMore(false)
                            // A failed load-more undoes its increment so the same page is asked
                            // for next time; a failed refresh keeps page 1.
                            if (page > 1) page--
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // Other errors go to the base subscriber's handling before the
                            // indicator is marked failed.
                            super.onError(code, msg)
                            if (page == 1)
                                refreshLayout.finishRefresh(false)
                            else
                                refreshLayout.finishLoadMore(false)
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Any OK result is accepted whatever the request code; autoRefresh goes through the refresh
     * listener above, which sets page to 1 and reloads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh()
        }
    }
}
