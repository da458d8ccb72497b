/*
 * Shows a paged list of world-cup entries for the student held by the hosting MyWorldActivity,
 * filtered by the type passed in the arguments. Setup runs on first visibility: it registers with
 * EventBus, wires the list and its refresh controls, and loads page 1. Refresh and load-more reset
 * or advance the shared page counter before each request. Each response replaces or appends to the
 * shared list, and a token error clears stored credentials and opens login.
 */
package com.garbenor.wepark.ui.worldcup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.WorldCupAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import kotlinx.android.synthetic.main.layout_common_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class MyWorldFragment : BaseFragment() {
    companion object {
        fun newInstance(type: Int): MyWorldFragment {
            val agrs = bundleOf("type" to type)
            val fragment = MyWorldFragment()
            fragment.arguments = agrs
            return fragment
        }
        const val TYPE_UN_START = 1
        const val TYPE_DOING = 2
    }

    /**
     * Falls back to TYPE_UN_START when there are no arguments or the key is absent.
     */
    private val type by lazy { arguments?.getInt("type", TYPE_UN_START) ?: TYPE_UN_START }
    /**
     * One-based page to request next; load-more raises it before the call and a failed call lowers
     * it again.
     */
    var page = 1
    override fun contentViewId() = R.layout.layout_common_list
    private val list = arrayListOf<WorldCupBean>()
    /**
     * The adapter holds the same list instance, so changing list and then calling
     * notifyDataSetChanged updates the view.
     */
    private val adapter = WorldCupAdapter(list, true)
    override fun onFirstVisibleToUser() {
        // Registration here pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        adapter.setOnItemClickListener { _, i ->
            requireActivity().startActivity<MyWorldInfoActivity>("id" to list[i].id)
        }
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

    fun refresh() {
        refreshLayout.autoRefresh()
    }

    private fun getData() {
        // Requires the fragment to be hosted in MyWorldActivity, otherwise the cast throws.
        val activity = requireActivity() as MyWorldActivity
        // With no student set, an empty id and a student flag of 0 are sent.
        val id = activity.stu?.id ?: ""
        val student = activity.stu?.isStudent ?: 0
        val myWorldCupList =
            HttpManager.getMyWorldCupList(id, student, type, page)
        myWorldCupList.defaultScheduler().subscribe(object :
            ResultDataSubscriber<Any>(this) {
            override fun onSuccess(msg: String?, data: Any?) {
                dismissDialog()
                val l = data as List<WorldCupBean>?
                if (page == 1) list.clear()
                list.addAll(l ?: arrayListOf())
                adapter.notifyDataSetChanged()
                // Checks run in order: an empty whole list means no data at all, an empty page
                // means the end was reached, otherwise the matching refresh or load-more finishes.
                if (list.isEmpty()) refreshLayout.finishRefreshWithNoMoreData()
                else if (l.isNullOrEmpty())  refreshLayout.finishLoadMoreWithNoMoreData()
                else if (page == 1)  refreshLayout.finishRefresh()
                else  refreshLayout.finishLoadMore()
            }

            override fun isShowToast(): Boolean = true
            override fun onError(code: Int, msg: String) {
                if (msg == "TOKEN_INVALID") {
                    if (page == 1) refreshLayout.finishRefresh(false)
                    else refreshLayout.finishLoadMore(false)
                    // Example: a load-more for page 3 that fails sets page back to 2, so the next
                    // load-more asks for page 3 again.
                    if (page > 1) page--
                    SPUtils.instance().remove("token")
                        .remove("userId")
                        .apply()
                    (this@MyWorldFragment.activity!!.application as WeparkApplication).exit()
                    requireActivity().startActivity<LoginActivity>()
                } else {
                    super.onError(code, msg)
                    if (page == 1) refreshLayout.finishRefresh(false)
                    else refreshLayout.finishLoadMore(false)
                    if (page > 1) page--
                }
                dismissDialog()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun refreshList(e: EmptyEvent) {
        // Only events with code 14 reload; autoRefresh fires the refresh listener, which resets
        // page to 1.
        if (e.code == 14) {
            refresh()
        }
    }
}
