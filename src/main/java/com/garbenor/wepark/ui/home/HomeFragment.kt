/*
 * Runs the home screen: it fills a banner carousel, resolves the device's province and city, asks
 * the server for home data and builds a grouped store menu list. Location results are written into
 * shared WeparkApplication fields (coordinates, province and city names and codes), and
 * getHomeData sends those coordinates to the server; it also runs on every onResume. When the
 * response names a store and WeparkApplication.storeId is still empty, that store is adopted
 * globally and getMenu loads two lists in parallel. dealImageList then measures each background
 * image with Glide and splits the merged list into groups around full-width items for
 * ShopMenuWrapperAdapter. EventBus subscription starts in onFirstVisibleToUser and ends in
 * onDestroy; codes 1 and 9 trigger a menu reload and the store picker.
 */
package com.garbenor.wepark.ui.home

import android.Manifest
import android.graphics.Bitmap
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseShopDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.HomeData
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.ShopMenuWrapperAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.AMapKit
import com.garbenor.wepark.utils.event.EmptyEvent
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {
    /**
     * Setup runs once, on first visibility. The recycler and banner adapters are attached before
     * getBanner can fill bannerImg. EventBus registration comes last and is paired with the
     * unregister in onDestroy.
     */
    override fun onFirstVisibleToUser() {
        initRecycler()
        banner.setAdapter(bannerAdapter)
        initClick()
        initLocation()
        getBanner()
        EventBus.getDefault().register(this)
    }

    private fun initClick() {
        // The tapped item is cast to Banner, and its name is overwritten with its model value
        // before jumpPage runs.
        banner.setOnBannerListener { data, _ ->
            data as Banner
            data.name = data.model
            data.jumpPage(requireContext())
        }
        // Choosing a store depends on permission state. If location was granted, or was refused
        // earlier and is still missing, the picker opens at once. Otherwise a TipDialog explains
        // the request first, and its OK button triggers the system permission prompt.
        tv_address.setOnClickListener {
            val dialog = ChooseShopDialog()
            val rxPermissions = RxPermissions(requireActivity())
            val hasPermission = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            // LOCATION_REFUSE is set both by declining the tip and by denying the system prompt,
            // so a later tap goes straight to the picker without asking again.
            if (SPUtils.instance().getBoolean("LOCATION_REFUSE") && !hasPermission) {
                dialog.showAllowingStateLoss(childFragmentManager, "shop")
            } else {
                if (hasPermission) {
                    dialog.showAllowingStateLoss(childFragmentManager, "shop")
                } else {
                    val tipDialog = TipDialog()
                    tipDialog.arguments = bundleOf(
                        "msg" to "为了推荐所在城市的玩湃门店，我们需要获取设备的位置权限；如果拒绝权限，您也可以手动选择城市及门店",
                        "ok" to "去授权",
                        "cancel" to "不需要"
                    )
                    tipDialog.setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribe { permit ->
                                    if (permit) {
                                        // After a grant, the picker is not opened right away. It
                                        // opens from the location callback, once a fix has filled
                                        // the shared location fields.
                                        AMapKit.initLocation(requireContext(), object :
                                            AMapLocationListener {
                                            override fun onLocationChanged(location: AMapLocation) {
                                                WeparkApplication.lat = location.latitude
                                                WeparkApplication.lon = location.longitude
                                                WeparkApplication.province = location.province
                                                // Uses the same code derivation as initLocation.
                                                // Here, though, a short or null adCode still records
                                                // the coordinates and province and still opens the
                                                // picker; only the province and city codes and the
                                                // city name are skipped.
                                                if ((location.adCode?.length ?: 0) >= 4) {
                                                    WeparkApplication.provinceCode =
                                                            "${location.adCode.substring(0, 2)}0000"
                                                    WeparkApplication.cityName = location.city
                                                    WeparkApplication.cityCode =
                                                            "${location.adCode.substring(0, 4)}00"
                                                }
                                                dialog.showAllowingStateLoss(
                                                    childFragmentManager,
                                                    "shop"
                                                )
                                                // Lets other EventBus subscribers react to the new
                                                // location, using codes 3 and 13.
                                                EventBus.getDefault().post(EmptyEvent(3))
                                                EventBus.getDefault().post(EmptyEvent(13))
                                            }
                                        })
                                    } else {
                                        // After a denial the picker still opens, so a store can be
                                        // chosen by hand. The persisted flag makes the next tap
                                        // skip the tip.
                                        dialog.showAllowingStateLoss(
                                            childFragmentManager,
                                            "shop"
                                        )
                                        SPUtils.instance().put("LOCATION_REFUSE", true).apply()
                                    }
                                }
                        }

                        // Cancelling only records the refusal; no picker opens on this path.
                        override fun onCancel() {
                            SPUtils.instance().put("LOCATION_REFUSE", true).apply()
                        }
                    })
                    tipDialog.show(childFragmentManager, "location")
                }
            }
        }
        // The scanner opens only while the fragment is attached to an activity.
        ivqr.onClick {
            activity?.let {
                ScannerActivity.start(it)
            }
        }
    }

    private fun initRecycler() {
        rv_menu.layoutManager = LinearLayoutManager(requireContext())
        rv_menu.adapter = adapter
    }
    /**
     * This list is handed to bannerAdapter by reference, so getBanner changes the adapter's data
     * by appending here and then notifying.
     */
    private val bannerImg = arrayListOf<Banner>()
    private val bannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, requireContext())
    }

    /**
     * Without location permission this returns silently and never prompts; the prompt exists only
     * in the address-tap flow. With permission, each location update refreshes the shared fields
     * and then calls getHomeData with the new coordinates.
     */
    private fun initLocation() {
        val rxPermission = RxPermissions(requireActivity())
        if (!rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        AMapKit.initLocation(requireContext(), object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation) {
                // Unlike the address-tap flow, a result with a short or null adCode is dropped
                // entirely, coordinates included.
                if ((location.adCode?.length ?: 0) < 4) return
                WeparkApplication.lat = location.latitude
                WeparkApplication.lon = location.longitude
                // Event 3 is posted once the coordinates are set, before the province and city
                // fields are updated.
                EventBus.getDefault().post(EmptyEvent(3))
                WeparkApplication.province = location.province
                // The province code keeps the first 2 characters of adCode and appends "0000". The
                // city code keeps 4 and appends "00". For example, adCode "510107" gives "510000"
                // and "510100". A result whose adCode is shorter than 4 characters is ignored.
                WeparkApplication.provinceCode = "${location.adCode.substring(0, 2)}0000"
                WeparkApplication.cityName = location.city
                WeparkApplication.cityCode = "${location.adCode.substring(0, 4)}00"
                getHomeData()
            }
        })

    }

    /**
     * Home data reloads on every resume. Before any location fix, the request uses whatever lat
     * and lon WeparkApplication already holds.
     */
    override fun onResume() {
        super.onResume()
        getHomeData()
    }

    /**
     * Loads banners of type 1. Results are appended, not swapped in, and onFirstVisibleToUser is
     * the only caller.
     */
    private fun getBanner() {
        HttpManager.queryBanner(1).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun isShowToast(): Boolean {
                return true
            }

            override fun onSuccess(msg: String?, data: Any?) {
                dismissDialog()
                // A null payload adds nothing, so the carousel stays as it was.
                bannerImg.addAll(data as ArrayList<Banner>? ?: arrayListOf())
                bannerAdapter.notifyDataSetChanged()
                banner.setCurrentItem(1)
            }

            // On TOKEN_INVALID, the stored token and userId are removed, WeparkApplication.exit()
            // is called and LoginActivity is started. Any other error goes to the base subscriber.
            // The three other subscribers in this class repeat this handling.
            override fun onError(code: Int, msg: String) {
                if (msg == "TOKEN_INVALID") {
                    SPUtils.instance().remove("token").remove("userId").apply()
                    (activity!!.application as WeparkApplication).exit()
                    requireActivity().startActivity<LoginActivity>()
                } else {
                    super.onError(code, msg)
                }
                dismissDialog()
            }
        })
    }

    /**
     * Holds the latest home response. It is internal, so other classes in the module can read it.
     */
    internal var homeData: HomeData? = null
    private fun getHomeData() {
        HttpManager.queryJoinPlayPai(WeparkApplication.lat, WeparkApplication.lon)
            .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(msg: String?, data: Any?) {
                    dismissDialog()
                    homeData = data as HomeData?
                    WeparkApplication.isVip = homeData?.isVip == 1
                    EventBus.getDefault().post(EmptyEvent(2))
                    // The server's store is adopted only when it sends a non-empty storeId and
                    // none is held yet. A storeId already in WeparkApplication is never replaced
                    // here. When adopted, the store's city and province replace any values taken
                    // from location.
                    if (!homeData?.storeId.isNullOrEmpty() && WeparkApplication.storeId.isEmpty()) {
                        WeparkApplication.storeId = homeData?.storeId ?: ""
                        WeparkApplication.store = homeData?.name ?: ""
                        WeparkApplication.cityCode = homeData?.cityCode ?: ""
                        WeparkApplication.cityName = homeData?.city ?: ""
                        WeparkApplication.province = homeData?.province ?: ""
                        WeparkApplication.provinceCode = homeData?.provinceCode ?: ""
                        tv_address.text = WeparkApplication.store
                        getMenu()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    if (msg == "TOKEN_INVALID") {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as WeparkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    /**
     * menus is the merged flat list and menusWrapper holds its groups. The adapter keeps
     * menusWrapper by reference, so dealImageList rebuilds it in place and then notifies.
     */
    internal val menus = arrayListOf<Banner>()
    internal val menusWrapper = arrayListOf<ArrayList<Banner>>()
    internal val adapter = ShopMenuWrapperAdapter(menusWrapper)
    /**
     * Two requests run at the same time, and both callbacks share the local loadCount.
     * dealImageList runs only after both have succeeded, whichever one finishes first.
     */
    internal fun getMenu() {
        menus.clear()
        var loadCount = 0
        HttpManager.queryStoreConfig(WeparkApplication.storeId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(msg: String?, data: Any?) {
                    dismissDialog()
                    // Only items with isOpen == 1 are kept. They are inserted at index 0, so they
                    // come before the index-set items no matter which response arrives first.
                    menus.addAll(0, (data as List<Banner>?)?.filter { it.isOpen == 1 } ?: arrayListOf())
                    loadCount++
                    if (loadCount == 2) {
                        dealImageList()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    if (msg == "TOKEN_INVALID") {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as WeparkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
        HttpManager.queryIndexSet(WeparkApplication.storeId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(msg: String?, data: Any?) {
                    dismissDialog()
                    // Index-set items are appended unfiltered, after the store-config items.
                    menus.addAll((data as List<Banner>?) ?: arrayListOf())
                    loadCount++
                    if (loadCount == 2) {
                        dealImageList()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    if (msg == "TOKEN_INVALID") {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity!!.application as WeparkApplication).exit()
                        requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    internal fun dealImageList() {
        // Sorting by sort fixes the display order, whatever order the two merged lists arrived in.
        if (menus.size > 1) {
            menus.sortBy { it.sort }
        }
        // Items without a background image are counted in error, so grouping starts once every
        // other image has loaded. For example, with 5 items of which 1 has no image, grouping runs
        // when the 4th bitmap is ready.
        var loadFinish = 0
        var error = 0
        for (item in menus) {
            if (item.backgroundImage.isNullOrEmpty()) {
                error++
            }
        }
        for (item in menus) {
            Glide.with(requireActivity())
                .asBitmap()
                .load(item.backgroundImage)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The bitmap's pixel size is kept on the item itself.
                        item.width = resource.width
                        item.height = resource.height
                        loadFinish++
                        if (loadFinish == menus.size - error) {
                            // The groups are rebuilt from scratch on each completed load, so stale
                            // groups from an earlier store do not remain.
                            menusWrapper.clear()
                            val dt = arrayListOf<Int>()//所有通栏图片的位置
                            for (index in menus.indices) {
                                if (menus[index].displayType == 1) {
                                    dt.add(index)
                                }
                            }
                            // With no full-width items (displayType 1), the whole menus list
                            // becomes a single group.
                            if (dt.isEmpty()) {
                                menusWrapper.add(menus)
                            } else {
                                // Each full-width item becomes a group of its own, and the items
                                // between full-width items become groups too. Example: 7 items
                                // with dt = [2, 5]. At index 0 the groups [0,1] and [2] are added.
                                // Index 1 is the last, so [3,4], [5] and then [6] are added,
                                // giving [[0,1],[2],[3,4],[5],[6]].
                                for (index in dt.indices) {
                                    if (index == 0) {
                                        val first = arrayListOf<Banner>()
                                        first.addAll(menus.subList(0, dt[index]))
                                        if (first.isNotEmpty()) {
                                            menusWrapper.add(first)
                                        }
                                        menusWrapper.add(arrayListOf(menus[dt[index]]))
                                        // When there is only one full-width item, the items after
                                        // it form the final group.
                                        if (index == dt.lastIndex) {
                                            val last = arrayListOf<Banner>()
                                            last.addAll(menus.subList(dt[index] + 1, menus.size))
                                            menusWrapper.add(last)
                                        }
                                    } else if (index == dt.lastIndex) {
                                        val last = arrayListOf<Banner>()
                                        last.addAll(
                                            menus.subList(
                                                dt[index - 1] + 1,
                                                dt[index]
                                            )
                                        )
                                        if (last.isNotEmpty()) {
                                            menusWrapper.add(last)
                                        }
                                        menusWrapper.add(arrayListOf(menus[dt[index]]))
                                        // A trailing group is added only when items remain after
                                        // the last full-width item.
                                        if (dt[index] != menus.lastIndex) {
                                            val l = arrayListOf<Banner>()
                                            l.addAll(menus.subList(dt[index] + 1, menus.size))
                                            menusWrapper.add(l)
                                        }
                                    } else {
                                        // A middle full-width item adds the run of items since the
                                        // previous full-width item, skipped when the two are
                                        // adjacent, and then itself.
                                        val mid = arrayListOf<Banner>()
                                        mid.addAll(menus.subList(dt[index - 1] + 1, dt[index]))
                                        if (mid.isNotEmpty()) {
                                            menusWrapper.add(mid)
                                        }
                                        menusWrapper.add(arrayListOf(menus[dt[index]]))
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    @Subscribe
    fun onEvent(e: EmptyEvent) {
        // Code 1 shows WeparkApplication.store as the address and reloads the menu for
        // WeparkApplication.storeId.
        if (e.code == 1) {
            tv_address.text = WeparkApplication.store
            getMenu()
        } else if (e.code == 9) {
            // Code 9 taps the address view after 300 ms, which reuses the full permission and
            // store-picker flow.
            tv_address.postDelayed({
                tv_address.callOnClick()
            }, 300)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onFirstVisibleToUser.
        EventBus.getDefault().unregister(this)
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_home
    }
}
