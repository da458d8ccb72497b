/*
 * Shows a banner carousel above a pull-to-refresh list of questions. The first time the fragment
 * becomes visible, it wires the views and fires the data and banner requests. The results come
 * back through QuestionDataSubscriber and QuestionBannerSubscriber. Those subscribers write
 * straight into the public list and bannerImg collections and notify the adapters, so the
 * collections and adapters must stay the same instances for the fragment's lifetime.
 */
package com.garbenor.wepark.ui.discovery

import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Notice
import com.garbenor.wepark.ui.discovery.adapter.QuestionAdapter
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import kotlinx.android.synthetic.main.fragment_questions.*
import org.jetbrains.anko.internals.AnkoInternals

class QuestionFragment : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_questions

    val bannerImg = ArrayList<Banner>()
    /**
     * This is lazy because requireContext only works once the fragment is attached.
     */
    val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, requireContext()) }


    override fun onFirstVisibleToUser() {
        banner.setAdapter(bannerAdapter)
        banner.setOnBannerListener { data, _ ->
            data as Banner
            data.name = data.model
            data.jumpPage(requireContext())
        }

        // Load-more is turned off, so the list is only ever reloaded in full by pulling to
        // refresh.
        refreshLayout.setEnableLoadMore(false)
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        adapter.setOnItemClickListener { _, pos ->
            AnkoInternals.internalStartActivity(requireActivity(), NoticeDetailActivity::class.java, arrayOf("id" to list[pos].quesId, "type" to 2))
        }
        refreshLayout.setOnRefreshListener {
            getData()
        }
        getData()
        getBanner()


    }

    private fun getData() {
        HttpManager.exceptionList()
                .defaultScheduler()
                .subscribe(QuestionDataSubscriber(this, true, this, this, this))
    }

    private fun getBanner() {
        HttpManager.queryBanner(4)
                .defaultScheduler()
                .subscribe(QuestionBannerSubscriber(this, true, this, this))
    }

    val list = ArrayList<Notice>()

    /**
     * The adapter is created over the list at construction, so the subscriber's clear and addAll
     * show up after notifyDataSetChanged.
     */
    val adapter = QuestionAdapter(list)
}
