/*
 * Shows a banner carousel above a list of video groups for the reward category passed in as
 * "type". The banner is loaded once from `initView`. The video list loads at start and again on
 * every pull-to-refresh, and the search button stores a query and then triggers that refresh. Both
 * requests handle error codes 600 and 700 the same way: they clear the stored token and userId,
 * exit the app and open login. Every other error goes to the default handler.
 */
package com.garbenor.wepark.ui.home

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.VideoTypeBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.VideoTypeAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.activity_video_home.*

import org.jetbrains.anko.startActivity

/**
 * 首页得积分页面
 */
class VideoHomeActivity : TransparentStatusBarActivity() {

    companion object {
        const val TYPE_COURSE = 1   //线上课得积分
        const val TYPE_VIDEO = 2    //看视频得奖励
        const val TYPE_PRACTICE = 3 //练习
    }

    /**
     * Defaults to 1 (TYPE_COURSE) and is passed on unchanged to the list and detail screens.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }
    /**
     * Backs bannerAdapter by reference and is filled only by getBanner.
     */
    val bannerImg = arrayListOf<Banner>()//轮播图
    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }
    private var search: String? = null
    /**
     * Backs the video-group adapter and is replaced completely on each successful getData.
     */
    val list = arrayListOf<VideoTypeBean>()
    val adapter = VideoTypeAdapter(list, object : VideoTypeAdapter.Callback {
        override fun onMore(position: Int) {
            // The position indexes `list`, so it stays valid only while the adapter shows that
            // same list.
            startActivity<VideoListActivity>("id" to list[position].id, "type" to type)
        }

        override fun onVideoDetail(id: String) {
            startActivity<VideoDetailActivity>("id" to id, "type" to type)
        }
    })

    override fun initClick() {
        banner.setOnBannerListener { data, _ ->
            (data as Banner).run {
                name = model
                jumpPage(this@VideoHomeActivity)
            }
        }
        tv_search.clickDelay {
            val value = et_search.text.toString()
            // An empty field is stored as null instead of "", and that value is passed as the
            // search argument.
            search = if (value.isEmpty()) {
                null
            } else {
                value
            }
            // autoRefresh fires the refresh listener set in initView, which calls getData with the
            // new search.
            refreshLayout.autoRefresh()
        }
    }

    override fun initView() {
        // Only type 1 gets the course title; 2, 3 and any other value get the video title.
        setTitle(if (type == 1) "线上课得积分" else "看视频得奖励")

        banner.apply {
            setAdapter(bannerAdapter)
            setIndicator(CircleIndicator(this@VideoHomeActivity))
        }
        getBanner()
        rv_video.run {
            layoutManager = LinearLayoutManager(this@VideoHomeActivity)
            adapter = this@VideoHomeActivity.adapter
        }
        refreshLayout.setOnRefreshListener {
            getData()
        }
        getData()
    }

    private fun getBanner() {
        // The banner position ID is the type plus one, so type 1 queries 2 and type 2 queries 3.
        HttpManager.queryBanner(type + 1).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Banner>>(this) {
                    override fun onSuccess(msg: String?, t: ArrayList<Banner>?) {
                        // Appends rather than replaces; that is safe because getBanner runs only
                        // once, from initView.
                        bannerImg.addAll(t ?: arrayListOf())
                        if (bannerImg.isEmpty()) {
                            banner.gone()
                        } else {
                            bannerAdapter.notifyDataSetChanged()
                        }
                        // Moves the carousel to item 1 whether or not banners arrived.
                        banner.setCurrentItem(1)
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 are the only ones that end the session; super.onError
                        // handles all others.
                        if (code == 700
                                || code == 600) {
                            SPUtils.instance().remove("token")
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

    private fun getData() {
        HttpManager.queryClassificationBenefitsVideosList(type, search = search).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<VideoTypeBean>>(this) {
                    override fun onSuccess(msg: String?, t: List<VideoTypeBean>?) {
                        // The refresh indicator stops before the list is swapped, on success and
                        // on both error paths.
                        refreshLayout.finishRefresh()
                        list.clear()
                        list.addAll(t ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        if (code == 700
                                || code == 600) {
                            // Passing false marks the pull-to-refresh as failed.
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance().remove("token")
                                    .remove("userId")
                                    .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            refreshLayout.finishRefresh(false)
                        }
                        // The loading dialog is dismissed on every error path as well as on
                        // success.
                        dismissDialog()
                    }
                })
    }

    override fun setContentView(): Int = R.layout.activity_video_home
}
