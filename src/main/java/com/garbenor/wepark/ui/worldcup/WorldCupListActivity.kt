/*
 * Shows a list of WorldCupBean items from the server, with two banner carousels above it and a bar
 * of sort, filter and search controls. The filter state is kept in four nullable fields: siteId,
 * condition, heatSort and search. Each control writes one of them and calls
 * refreshLayout.autoRefresh(). The refresh listener then runs getData, which sends all four values
 * to HttpManager.getWorldCupList and replaces the list. The two filter checkboxes share one
 * RecyclerView and adapter, and every request clears the stored token and userId and opens
 * LoginActivity when it gets error code 700 or 600.
 */
package com.garbenor.wepark.ui.worldcup

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.WorldCupAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import com.youth.banner.indicator.CircleIndicator

import kotlinx.android.synthetic.main.activity_world_cup.*

import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class WorldCupListActivity : BaseActivity() {
    /**
     * Null means no site filter; it is set to sites[position].id from the filter panel and reset
     * to null by the first entry.
     */
    var siteId: Int? = null
    /**
     * Holds the chosen index into conditions (0 to 2) and is sent to the server as that index; it
     * stays null until a choice is made.
     */
    var condition: Int? = null
    /**
     * Stays null until the first tap on tv_heat, which sets it to 2; after that it alternates
     * between 1 and 2.
     */
    var heatSort: Int? = null
    /**
     * Null when the search box was empty at the last search tap.
     */
    var search: String? = null
    val bannerImg = ArrayList<Banner>()
    /**
     * Created lazily on first use in initView; it wraps bannerImg itself, so adding to that list
     * and notifying updates the carousel.
     */
    val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }

    val bannerImg2 = ArrayList<Banner>()
    val bannerAdapter2 by lazy { HomeBannerAdapter(bannerImg2, this) }

    /**
     * Filled by getSite with a placeholder at index 0 followed by the server's sites, so filter
     * positions map directly onto this list.
     */
    val sites = ArrayList<CommonData>()
    /**
     * A row's position here is the value stored in condition.
     */
    private val conditions = arrayListOf("全部", "男性", "女性")
    /**
     * Shared by both filter panels; it is cleared and refilled each time either checkbox is
     * checked.
     */
    private val filters = ArrayList<String>()
    private val filterAdapter = FilterAdapter(filters)
    /**
     * Backs adapter; getData replaces its whole content on every successful load.
     */
    val list = ArrayList<WorldCupBean>()
    val adapter = WorldCupAdapter(list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because the synthetic view properties resolve against this
        // inflated layout.
        setContentView(R.layout.activity_world_cup)
        initView()
        initClick()
    }

    fun initClick() {
        banner.setOnBannerListener { data, _ ->
            var banner = data as Banner
            banner.name = banner.model
            banner.jumpPage(this)
        }
        banner2.setOnBannerListener { data, _ ->
            var banner = data as Banner
            banner.name = banner.model
            banner.jumpPage(this)
        }
        // Unchecking an open filter box fires its listener, which hides the panel. Then the sort
        // cycles: null→2 (descending icon), 2→1 (ascending), 1→2.
        tv_heat.clickDelay {
            if (cb_site.isChecked) {
                cb_site.isChecked = false
            }
            if (cb_condition.isChecked) {
                cb_condition.isChecked = false
            }
            tv_heat.setTextColorResource(R.color.colorPrimary)
            if (heatSort == null) {
                heatSort = 2
            } else {
                if (heatSort == 1) {
                    heatSort = 2
                } else {
                    heatSort = 1
                }
            }
            tv_heat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (heatSort == 1) R.mipmap.sort_asc else {
                    R.mipmap.sort_desc
                }, 0
            )
            // Starts the refresh animation; the refresh listener then calls getData with the new
            // heatSort.
            refreshLayout.autoRefresh()
        }
        cb_site.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Unchecking the other box runs its closeFilter first; the lines below then show
                // the panel again with this box's entries.
                if (cb_condition.isChecked) {
                    cb_condition.isChecked = false
                }
                bg_filter.visible()
                filters.clear()
                filters.addAll(sites.map { it.name })
                // Finds the row whose id equals siteId, or 0 when siteId is null; indexOf gives -1
                // when nothing matches, so no row is marked.
                filterAdapter.checkedIndex = sites.map { it.id }.indexOf(siteId ?: 0)
                filterAdapter.notifyDataSetChanged()
                rv_filter.visible()
                var animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)
            } else {
                closeFilter()
            }
        }
        cb_condition.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (cb_site.isChecked) {
                    cb_site.isChecked = false
                }
                bg_filter.visible()
                filters.clear()
                filters.addAll(conditions)
                // When nothing has been chosen yet, -1 leaves every row unmarked.
                filterAdapter.checkedIndex = condition ?: -1
                filterAdapter.notifyDataSetChanged()
                rv_filter.visible()
                var animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)
            } else {
                closeFilter()
            }
        }
        // Tapping the dimmed background unchecks the open box, and its listener closes the panel.
        bg_filter.setOnClickListener {
            if (cb_condition.isChecked) {
                cb_condition.isChecked = false
            } else {
                if (cb_site.isChecked) {
                    cb_site.isChecked = false
                }
            }
        }
        // Which list the position refers to depends on which box is checked; if neither is
        // checked, the tap is ignored.
        filterAdapter.setOnItemClickListener { view, position ->
            if (cb_site.isChecked) {
                // the first site entry stands for "no site filter"
                if (position == 0) {
                    siteId = null
                } else {
                    siteId = sites[position].id
                }
                // Unchecking closes the panel through the checkbox listener before the reload
                // starts.
                cb_site.isChecked = false
                refreshLayout.autoRefresh()
            } else if (cb_condition.isChecked) {
                // Choosing the first entry stores 0, not null, so that index is still sent with
                // the request.
                condition = position
                cb_condition.isChecked = false
                refreshLayout.autoRefresh()
            }
        }

        tv_search.clickDelay {
            var s = et_search.text.toString()
            // Only an empty box clears the filter; text made only of spaces is sent as typed.
            search = if (s.isEmpty()) null else s
            refreshLayout.autoRefresh()
        }

        // Opens the detail screen, passing the tapped item's id under the key "id".
        adapter.setOnItemClickListener { view, position ->
            startActivity<WorldCupDetailActivity>("id" to list[position].id)
        }
    }

    fun initView() {
        titleBar.titleView.text = title
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        // Makes the status bar transparent with light icons so the white title bar text stays
        // readable.
        UltimateBar.with(this).statusDark(false).create().transparentBar()
        banner.setAdapter(bannerAdapter)
        banner.indicator = CircleIndicator(this)
        banner2.setAdapter(bannerAdapter2)
        banner2.indicator = CircleIndicator(this)
        getBanner()
        rv_game.layoutManager = LinearLayoutManager(this)
        rv_game.adapter = adapter
        // After the first load, this listener is the only path to getData; every control reaches
        // it through autoRefresh.
        refreshLayout.setOnRefreshListener {
            getData()
        }
        // The first load is called directly, without the refresh animation.
        getData()
        // Sites are fetched once. If the site panel opens before this request returns, the panel
        // is empty.
        getSite()
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter
    }

    private fun getSite() {
        HttpManager.getWorldCupStore().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    // The response arrives untyped and is cast to the expected list; a null body
                    // leaves only the placeholder entry.
                    var list = data as List<CommonData>?
                    sites.add(CommonData(name = "不限"))
                    sites.addAll(list ?: ArrayList())
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        700, 600 -> {
                            // These codes are treated as a lost login: the stored credentials are
                            // removed, the application's exit is called and the login screen
                            // opens.
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }
                    dismissDialog()
                }
            })
    }

    private fun getData() {
        HttpManager.getWorldCupList(
            WeparkApplication.storeId,
            WeparkApplication.lat, WeparkApplication.lon, heatSort, condition, siteId, search
        ).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    var list1 = data as List<WorldCupBean>?
                    refreshLayout.finishRefresh()
                    // Clearing before adding replaces the results, so nothing from the previous
                    // filter remains; an empty or null response empties the list.
                    list.clear()
                    list.addAll(list1 ?: ArrayList())
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        700, 600 -> {
                            // Passing false ends the refresh animation as a failed refresh.
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                            refreshLayout.finishRefresh(false)
                        }
                    }
                    dismissDialog()
                }
            })
    }

    private fun getBanner() {
        // Fills the top carousel from the banner query with argument 6; the second carousel uses
        // argument 7 below.
        HttpManager.queryBanner(6).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    var list = data as ArrayList<Banner>?
                    bannerImg.addAll(list ?: ArrayList())
                    // With no items, the carousel is hidden; setCurrentItem(1) below runs in
                    // either case.
                    if (bannerImg.isEmpty()) {
                        banner.gone()
                    } else {
                        bannerAdapter.notifyDataSetChanged()
                    }
                    banner.setCurrentItem(1)
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        700, 600 -> {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }
                    dismissDialog()
                }
            })
        HttpManager.queryBanner(7).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean = true
                override fun onSuccess(msg: String?, data: Any?) {
                    var list = data as ArrayList<Banner>?
                    if (list != null && list.isNotEmpty()) {
                        var banner = list.firstOrNull()
                        if (banner != null) {
                            // size the second banner to the aspect ratio of its first image
                            Thread(Runnable {
                                Glide.with(this@WorldCupListActivity).asBitmap()
                                    .load(banner.url)
                                    .into(object : SimpleTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            Log.e(
                                                "mmp",
                                                resource.width.toString() + ":" + resource.height
                                            )
                                            // The layout is changed inside runOnUiThread. Example:
                                            // a 750×300 image gives the ratio "750:300", so
                                            // banner2 keeps that aspect at whatever width the
                                            // layout gives it.
                                            runOnUiThread {
                                                var params =
                                                    banner2.layoutParams as ConstraintLayout.LayoutParams
                                                params.dimensionRatio =
                                                    resource.width.toString() + ":" + resource.height
                                                banner2.layoutParams = params
                                                // Items are added only inside this callback, so the
                                                // second carousel gets content only after the first
                                                // image has loaded.
                                                bannerImg2.addAll(list ?: ArrayList())
                                                if (bannerImg2.isEmpty()) {
                                                    banner2.gone()
                                                } else {
                                                    bannerAdapter2.notifyDataSetChanged()
                                                }
                                                banner2.setCurrentItem(1)
                                            }
                                        }
                                    })
                            }).run()
                        }
                    }
                    // Runs as soon as the request returns, before the image load finishes.
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        700, 600 -> {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * Only hides the views; the checkboxes are not unchecked here, because callers reach this
     * through the checkbox listeners.
     */
    private fun closeFilter() {
        bg_filter.gone()
        rv_filter.gone()
    }
}
