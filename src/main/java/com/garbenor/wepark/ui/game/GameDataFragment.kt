/*
 * Shows a paged, pull-to-refresh list of game records for the user id kept in SPUtils. The refresh
 * and load-more listeners set page and call getData. Its subscriber replaces or appends to list,
 * then closes the refresh layout in the matching state. Failures undo the page step, and a
 * TOKEN_INVALID error clears the stored credentials and sends the user to LoginActivity.
 */
package com.garbenor.wepark.ui.game

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.GameRecordBean
import com.garbenor.wepark.ui.game.adapter.GameRecordAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.internals.AnkoInternals

class GameDataFragment : BaseFragment() {

    companion object {
        fun newInstance(type: Int) = GameDataFragment().apply {
            arguments = bundleOf("type" to type)
        }

        const val TYPE_ALL = 0
        const val TYPE_OFFLINE = 1
        const val TYPE_ONLINE = 2

    }

    private val type: Int by lazy { arguments?.getInt("type", 0) ?: 0 }//0 全部 1线下 2线上
    var page = 1
    val list = arrayListOf<GameRecordBean>()
    val adapter = GameRecordAdapter(list)
    /**
     * This is read once on first use, so a later change to the stored userId is not seen by this
     * fragment.
     */
    private val userId: String by lazy { SPUtils.instance().getString("userId") }

    override fun contentViewId(): Int = R.layout.layout_common_list

    /**
     * The wiring runs once, on first visibility; autoRefresh then fires the refresh listener,
     * which loads page 1.
     */
    override fun onFirstVisibleToUser() {
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request, and both error branches step it back if the
            // request fails.
            page++
            getData()
        }
        refreshLayout.autoRefresh()
    }

    fun refresh() {
        refreshLayout.autoRefresh()
    }

    private fun getData() {
        HttpManager.gameRecord(userId, page)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<GameRecordBean>>(this) {
                override fun onSuccess(msg: String?, data: List<GameRecordBean>?) {
                    dismissDialog()
                    // A first-page result replaces the list, while any later page is appended,
                    // with null data counted as empty.
                    if (page == 1) {
                        list.clear()
                    }
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    // Order matters here. An empty list ends the refresh with no more data. An
                    // empty later page ends load-more with no more data, for example page 3
                    // returning 0 rows while 20 are shown. Otherwise the normal finish for a
                    // refresh or a load-more is used.
                    when {
                        list.isEmpty() -> refreshLayout.finishRefreshWithNoMoreData()
                        data.isNullOrEmpty() -> refreshLayout.finishLoadMoreWithNoMoreData()
                        page == 1 -> refreshLayout.finishRefresh()
                        else -> refreshLayout.finishLoadMore()
                    }
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // An invalid token fails the request, drops the stored token and userId, exits
                    // through WeparkApplication and opens LoginActivity.
                    if (msg == "TOKEN_INVALID") {
                        when {
                            page == 1 -> refreshLayout.finishRefresh(false)
                            else -> refreshLayout.finishLoadMore(false)
                        }
                        // This undoes the load-more step: for example, a failed page 2 sets page
                        // back to 1, so the next load-more asks for 2 again.
                        if (page > 1) page--
                        SPUtils.instance().remove("token").remove("userId").apply()

                        (activity!!.application as WeparkApplication).exit()
                        AnkoInternals.internalStartActivity(requireActivity(), LoginActivity::class.java, arrayOf())

                    } else {
                        // Other errors go to the base subscriber first, then the layout is closed
                        // as failed and page is stepped back the same way.
                        super.onError(code, msg)
                        when {
                            page == 1 -> refreshLayout.finishRefresh(false)
                            else -> refreshLayout.finishLoadMore(false)
                        }
                        if (page > 1) page--
                    }
                    dismissDialog()
                }
            })
    }

}
