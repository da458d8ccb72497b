/*
 * Shows a searchable, paged list of videos and opens VideoDetailActivity for a tapped row. The id
 * from the intent goes with every query, and type sets the title and is passed on to the detail
 * screen. Refresh, load-more and the search button all lead to getData, which reads the shared
 * page and search fields. getData changes list in place, because the adapter shows that same list.
 */
package com.garbenor.wepark.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.VideoBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.VideoListAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_list_search.*
import org.jetbrains.anko.startActivity

class VideoListActivity : TransparentStatusBarActivity() {
    /**
     * Search does not query directly: autoRefresh fires the refresh listener, which resets page to
     * 1 before getData runs. An empty box sets search to null.
     */
    override fun initClick() {
        tv_search.clickDelay {
            val str = et_search.text.toString()
            search = if (str.isEmpty()) null else str
            refreshLayout.autoRefresh()
        }

        adapter.setOnItemClickListener { view, position ->
            this.startActivity<VideoDetailActivity>("id" to list[position].id, "type" to type)
        }
    }

    private var search: String? = null

    /**
     * Defaults to 1 when the intent has no "type"; only the value 1 picks the first title.
     */
    private val type by lazy {
        intent.getIntExtra("type", 1)
    }

    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    /**
     * One-based page. Load-more increments it before the request, and refresh resets it to 1.
     */
    var page = 1
    val list = ArrayList<VideoBean>()
    val adapter = VideoListAdapter(list)
    override fun initView() {
        title = if (type == 1) "线上课得积分" else "看视频得奖励"
        et_search.hint = "输入分类名称"
        rv_video.layoutManager = LinearLayoutManager(this)
        rv_video.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // First load runs with page 1 and no search filter.
        getData()
    }

    private fun getData() {
        HttpManager.queryBenefitsVideosList(id, page, search).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<VideoBean>>(this) {
                override fun onSuccess(msg: String?, data: List<VideoBean>?) {
                    // Page 1 replaces the rows, while any later page appends, so a refresh or
                    // search never mixes with older results.
                    if (page == 1) {
                        list.clear()
                    }
                    list.addAll(data ?: ArrayList())
                    adapter.notifyDataSetChanged()
                    // Checked in this order: nothing at all, then an empty later page (e.g. page 3
                    // returns 0 items), then an ordinary refresh or load-more finish.
                    if (list.isEmpty()) {
                        refreshLayout.finishRefreshWithNoMoreData()
                    } else if (data == null || data.isEmpty()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else if (page == 1) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(e: Int, message: String) {
                    // Codes 700 and 600 clear the stored token and userId, exit through
                    // WeparkApplication and open LoginActivity. Other codes go to the superclass
                    // handler.
                    if (e == 700 || e == 600) {
                        if (page == 1) {
                            refreshLayout.finishRefresh(false)
                        } else {
                            refreshLayout.finishLoadMore(false)
                        }
                        // Undo the increment so the next load-more asks for the same page again;
                        // a failed refresh keeps page 1.
                        if (page > 1) page--
                        SPUtils.instance().remove("token")
                            .remove("userId")
                            .apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(e, message)
                        if (page == 1) {
                            refreshLayout.finishRefresh(false)
                        } else {
                            refreshLayout.finishLoadMore(false)
                        }
                        if (page > 1) page--
                    }
                    // Runs on both error branches, so the dialog closes whatever the code.
                    dismissDialog()
                }
            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_list_search
    }

}
