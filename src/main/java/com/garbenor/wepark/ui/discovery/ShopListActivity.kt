/*
 * Shows a searchable list of shops that can be filtered by city and sorted by distance, plus a
 * drop-down city picker with a letter side bar. The filter fields cityCode, distanceSort and
 * search are changed by the click handlers, which then call refreshLayout.autoRefresh; its refresh
 * listener runs getData, which sends all three fields to HttpManager.storeList and refills the
 * shared list in place. Whether location permission is granted decides if distance sorting and the
 * city picker are shown, or a location prompt instead. Location results are written into shared
 * fields on WeparkApplication, and the checked state of cb_city is what opens and closes the city
 * panel.
 */
package com.garbenor.wepark.ui.discovery

import android.Manifest
import android.view.animation.AnimationUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.ShopListBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.discovery.adapter.ShopAdapter
import com.garbenor.wepark.ui.home.adapter.OpenCityAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.AMapKit
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.getInitial
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_shop_list.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class ShopListActivity : TransparentStatusBarActivity() {
    /**
     * Null until tv_distance is first tapped, then alternates between 1 and 2; it is sent
     * unchanged to storeList, and 1 selects the sort_asc icon while any other value selects
     * sort_desc.
     */
    private var distanceSort: Int? = null
    /**
     * Holds the search keyword for storeList; an empty input is stored as null rather than an
     * empty string.
     */
    private var search: String? = null
    /**
     * Shared by reference with adapter, so getData clears and refills this same instance instead
     * of replacing it.
     */
    val list = arrayListOf<ShopListBean>()
    val adapter = ShopAdapter(list)

    /**
     * Sets the letter order that getCity uses to group cities; a city whose name initial is not
     * one of these letters never reaches cityList.
     */
    val index = arrayListOf(
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    )
    /**
     * Shared with cityAdapter; getCity fills it, and the side bar and item clicks read it by
     * position.
     */
    val cityList = arrayListOf<CommonData>()
    private val cityAdapter = OpenCityAdapter(cityList)
    /**
     * Stays null until a city is picked or the current city is chosen; it is passed to storeList
     * as the city filter.
     */
    private var cityCode: String? = null


    override fun initClick() {
        tv_search.clickDelay {
            (et_search.text.toString())
                .run {
                    search = if (isEmpty()) null else this
                    refreshLayout.autoRefresh()
                }
        }
        // Unchecking cb_city closes the panel through its change listener, then the chosen city's
        // code and name replace the filter and the list reloads.
        cityAdapter.setOnItemClickListener { _, position ->
            cb_city.isChecked = false
            cityCode = cityList[position].code
            cb_city.text = cityList[position].name
            refreshLayout.autoRefresh()
        }
        tv_current.setOnClickListener {
            // Only acts once a location result has stored a city code on the application;
            // otherwise the tap does nothing.
            if (WeparkApplication.cityCode.isNotEmpty()) {
                cb_city.isChecked = false
                cityCode = WeparkApplication.cityCode
                cb_city.text = WeparkApplication.cityName
                refreshLayout.autoRefresh()
            }
        }
        tv_refresh.setOnClickListener {
            // Re-locates the device and updates the shared location fields and the tv_current
            // label, but does not reload the shop list.
            RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    if (it) {
                        AMapKit.initLocation(this) {
                            if ((it.adCode?.length ?: 0) < 4) return@initLocation
                            WeparkApplication.lat = it.latitude
                            WeparkApplication.lon = it.longitude
                            WeparkApplication.province =
                                it.province
                            // The province code keeps the first two characters of adCode and
                            // pads with "0000"; for an adCode of "440305" it becomes "440000".
                            // A result whose adCode is shorter than four characters is ignored.
                            WeparkApplication.provinceCode =
                                it.adCode.substring(
                                    0,
                                    2
                                ) + "0000"
                            WeparkApplication.cityName =
                                it.city
                            // The city code keeps the first four characters of adCode and pads
                            // with "00", so "440305" becomes "440300".
                            WeparkApplication.cityCode =
                                it.adCode.substring(
                                    0,
                                    4
                                ) + "00"
                            tv_current.text = it.city
                        }
                    } else {
                        myToast("没有定位权限")
                    }
                }

        }
        // Opens ShopDetailActivity with the storeId of the tapped row.
        adapter.setOnItemClickListener { _, position ->
            startActivity<ShopDetailActivity>("id" to list[position].storeId)
        }
        tv_distance.clickDelay {
            tv_distance.setTextColorResource(R.color.colorPrimary)
            // Cycles null to 1, 1 to 2 and 2 to 1, so after the first tap it only toggles between
            // the two directions.
            when (distanceSort) {
                null -> {
                    distanceSort = 1
                }
                1 -> {
                    distanceSort = 2
                }
                2 -> {
                    distanceSort = 1
                }
            }
            tv_distance.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                if (distanceSort == 1) {
                    R.mipmap.sort_asc
                } else {
                    R.mipmap.sort_desc
                },
                0
            )
            refreshLayout.autoRefresh()
        }
        // The checked state alone drives the panel: checking shows the dimmed background and the
        // sliding city list, unchecking from anywhere calls closeFilter.
        cb_city.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> {
                    bg_filter.visible()
                    cl_city.visible()
                    cl_city.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.popup_in_from_top
                        )
                    )

                }
                false -> {
                    closeFilter()
                }
            }
        }
        // A tap on the dimmed background closes the panel by unchecking cb_city.
        bg_filter.setOnClickListener {
            if (cb_city.isChecked) {
                cb_city.isChecked = false
            }
        }
        tv_location.setOnClickListener {
            val rxPermissions = RxPermissions(this)
            val isGranted = rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
            // When the user has refused before and permission is still missing, only a toast is
            // shown and the explanation dialog is skipped.
            if (SPUtils.instance().getBoolean("LOCATION_REFUSE") && !isGranted) {
                myToast("缺少定位权限")
            } else {
                TipDialog().apply {
                    arguments = bundleOf(
                        "msg" to "为了获取您所在城市的门店，我们需要获取设备的位置权限；如果拒绝权限，您也可以手动选择所在城市",
                        "ok" to "去授权",
                        "cancel" to "不需要"
                    )
                    setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribe {
                                    if (it) {
                                        AMapKit.initLocation(this@ShopListActivity) {
                                            if ((it.adCode?.length ?: 0) < 4) return@initLocation
                                            WeparkApplication.lat = it.latitude
                                            WeparkApplication.lon = it.longitude
                                            // Posts EmptyEvent(3) for other subscribers; only this
                                            // path posts it, tv_refresh does not.
                                            EventBus.getDefault().post(EmptyEvent(3))
                                            WeparkApplication.province =
                                                it.province
                                            WeparkApplication.provinceCode =
                                                it.adCode.substring(
                                                    0,
                                                    2
                                                ) + "0000"
                                            WeparkApplication.cityName =
                                                it.city
                                            WeparkApplication.cityCode =
                                                it.adCode.substring(
                                                    0,
                                                    4
                                                ) + "00"
                                            // Switches the layout to the same state initView uses
                                            // when permission is granted, but leaves the current
                                            // shop list as it is.
                                            this@ShopListActivity.tv_distance.visible()
                                            this@ShopListActivity.cb_city.visible()
                                            this@ShopListActivity.ll_location.gone()
                                        }
                                    } else {
                                        // A denied request sets the LOCATION_REFUSE flag, so later
                                        // taps take the toast branch while permission is still
                                        // missing.
                                        SPUtils.instance()
                                            .put("LOCATION_REFUSE", true).apply()
                                    }
                                }
                        }

                        // Declining the dialog sets the same flag as a denied request.
                        override fun onCancel() {
                            SPUtils.instance()
                                .put("LOCATION_REFUSE", true).apply()
                        }
                    })
                }.show(supportFragmentManager, "location")
            }
        }
    }

    override fun initView() {
        // Permission at creation decides whether distance sort and the city picker or the location
        // prompt are visible.
        if (RxPermissions(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            tv_distance.visible()
            cb_city.visible()
            ll_location.gone()
        } else {
            tv_distance.gone()
            cb_city.gone()
            ll_location.visible()
        }
        rv_shop.layoutManager = LinearLayoutManager(this)
        rv_shop.adapter = adapter
        // Every autoRefresh call in the click handlers comes through this listener to getData.
        refreshLayout.setOnRefreshListener {
            getData()
        }
        // The first load runs directly with all three filters still null.
        getData()
        rv_city.layoutManager = LinearLayoutManager(this)
        rv_city.adapter = cityAdapter
        // Scrolls to the first city whose name initial equals the tapped letter; because getCity
        // groups cities by initial, that row starts the letter's group, and a letter with no
        // cities leaves the list where it is.
        side_bar.setOnSelectIndexItemListener {
            for (i in 0 until cityList.size) {
                if (it == cityList[i].name?.getInitial()) {
                    (rv_city.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                    break
                }
            }
        }
        getCity()
    }

    /**
     * Loads shops for the current cityCode, distanceSort and search, replacing the whole list on
     * success.
     */
    private fun getData() {
        HttpManager
            .storeList(
                cityCode,
                distanceSort,
                search
            )
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<ShopListBean>>(this) {
                override fun onSuccess(msg: String?, data: List<ShopListBean>?) {
                    refreshLayout.finishRefresh()
                    list.run {
                        clear()
                        // A null payload empties the list instead of keeping old rows.
                        addAll(data ?: arrayListOf())
                    }
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 are handled as a lost session: the stored token and userId
                    // are removed, the application exits and LoginActivity is started, without the
                    // base error handling.
                    if (code == 700 || code == 600) {
                        refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        refreshLayout.finishRefresh(false)
                    }
                    // The loading dialog is dismissed on both error branches as well as on
                    // success.
                    dismissDialog()
                }

            })
    }

    /**
     * Loads every city once at start and sorts them into letter groups for the picker.
     */
    private fun getCity() {
        HttpManager.queryAllCity()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<CommonData>>(this) {
                override fun onSuccess(msg: String?, data: List<CommonData>?) {
                    // A null payload leaves the previous cityList untouched.
                    data?.run {
                        cityList.clear()
                        // order cities alphabetically by the initial of their name
                        for (i in index) {
                            // The filter is evaluated again for each of the 26 letters, and within
                            // one letter cities keep the server's order; for example, server order
                            // Beijing, Anshan, Baoding gives Anshan, Beijing, Baoding.
                            for (j in filter { it.name.length > 0 }) {
                                if (i == j.name.getInitial()) {
                                    cityList.add(j)
                                }
                            }
                        }
                        cityAdapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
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

    /**
     * Only hides the panel and the background; callers that need cb_city unchecked must do that
     * themselves.
     */
    private fun closeFilter() {
        bg_filter.gone()
        cl_city.gone()
    }

    override fun setContentView(): Int {
        return R.layout.activity_shop_list
    }
}
