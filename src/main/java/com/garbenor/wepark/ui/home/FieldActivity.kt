/*
 * Shows a paged, pull-to-refresh list of Place items from HttpManager.querySiteList, narrowed by
 * city, time range, site type, store and search text. Four checkboxes open drop-down panels over a
 * shared dimmed background. A choice in a panel sets a filter field and calls
 * refreshLayout.autoRefresh, whose listener resets page and calls getData. The city, type and
 * store option lists are loaded by separate requests when the screen starts, and the store list is
 * reloaded whenever the city changes. Every request handler treats error codes 700 and 600 the
 * same way: it clears the stored token and userId and opens LoginActivity.
 */
package com.garbenor.wepark.ui.home

import android.Manifest
import android.view.animation.AnimationUtils
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.amap.api.location.AMapLocationListener
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.Place
import com.garbenor.wepark.dialog.ChooseTimeDialog
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.FieldAdapter
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.home.adapter.OpenCityAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.AMapKit
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.getInitial
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_field.*
import org.jetbrains.anko.startActivity

class FieldActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_field

    /**
     * Backing list shared with adapter; getData clears it on page 1, appends later pages to it,
     * then notifies the adapter.
     */
    private val datas = ArrayList<Place>()
    private val adapter = FieldAdapter(datas)
    /**
     * Letters A to Z in order; getCity groups cities by these initials, and the side bar's scroll
     * lookup depends on that grouped order.
     */
    private val index = arrayListOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    /**
     * One-based page number: a refresh sets it to 1, a load-more increments it, and a failed
     * load-more steps it back down.
     */
    private var page = 1
    /**
     * Site type filter sent to querySiteList; null means no type filter, which is what filter
     * position 0 selects.
     */
    var siteTypeId: Int? = null
    /**
     * Store filter held as the id's string; initView seeds it from WeparkApplication.storeId, and
     * choosing a city resets it to null.
     */
    var shop: String? = null

    /**
     * Position 0 is the "全部" entry, so filter position 0 maps to no type filter; getTypes appends
     * the server's types after it.
     */
    private val typeList = arrayListOf(CommonData(name = "全部"))
    /**
     * Rebuilt by getShopList with a leading "全部" entry at position 0, mirroring typeList.
     */
    private val storeList = ArrayList<CommonData>()
    private val cityList = ArrayList<CommonData>()

    //过滤选项
    private val cityAdapter = OpenCityAdapter(cityList)
    /**
     * City filter; stays null until a city is picked from cityList or through tv_current.
     */
    var cityCode: String? = null
    /**
     * Assigned only together with endTime, once an end time is picked.
     */
    var startTime: String? = null
    var endTime: String? = null

    /**
     * Search text; empty input is stored as null, so no search term is sent.
     */
    var search: String? = null

    /**
     * Labels shown in rv_filter; refilled from typeList or storeList each time cb_type or cb_shop
     * opens, so one list serves both panels.
     */
    private val filters = ArrayList<String>()
    private val filterAdapter = FilterAdapter(filters)

    override fun initClick() {
        tv_search.clickDelay {
            val content = et_search.text.toString()
            search = if (content.isEmpty()) null else content
            // Goes through autoRefresh rather than getData, so the refresh listener resets page to
            // 1 before the query.
            refreshLayout.autoRefresh()
        }

        filterAdapter.setOnItemClickListener { _, i ->
            if (cb_type.isChecked) {
                // Unchecking fires the checkbox listener, which calls closeFilter to hide the
                // panel.
                cb_type.isChecked = false
                siteTypeId = if (i == 0) null else typeList[i].id
                cb_type.text = if (i == 0) "场地类型" else typeList[i].name

            } else {
                cb_shop.isChecked = false
                // Unlike the type branch, this leaves cb_shop's label unchanged.
                shop = if (i==0)null else storeList[i].id.toString()

            }

            refreshLayout.autoRefresh()
        }
        cityAdapter.setOnItemClickListener { _, i ->
            cb_city.isChecked = false
            cityCode = cityList[i].code
            cb_city.text = cityList[i].name
            // The chosen store may not be in the new city, so the store filter is dropped and
            // getShopList reloads the store options for cityCode.
            shop=null
            refreshLayout.autoRefresh()

            getShopList()
        }

        tv_current.setOnClickListener {
            // Acts only once a location fix has filled WeparkApplication.cityCode; before that,
            // the tap does nothing.
            if (WeparkApplication.cityCode.isNotEmpty()) {
                cb_city.isChecked = false
                cityCode = WeparkApplication.cityCode
                cb_city.text = WeparkApplication.cityName
                shop=null

                refreshLayout.autoRefresh()

                getShopList()
            }
        }

        tv_refresh.setOnClickListener {
            // Location starts only after the fine-location permission is granted; a denial shows a
            // toast instead.
            RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe {
                        if (it) {
                            AMapKit.initLocation(this, AMapLocationListener {
                                if ((it.adCode?.length ?: 0) < 4) return@AMapLocationListener
                                WeparkApplication.lat = it.latitude
                                WeparkApplication.lon = it.longitude
                                WeparkApplication.province = it.province
                                // adCode is cut by fixed prefix: the first two characters plus
                                // "0000" give the province code, e.g. "440305" becomes "440000"; a
                                // result whose adCode is shorter than four characters is ignored.
                                WeparkApplication.provinceCode = "${it.adCode.substring(IntRange(0, 1))}0000"
                                WeparkApplication.cityName = it.city
                                // City code is the first four characters plus "00", so "440305"
                                // gives "440300".
                                WeparkApplication.cityCode = "${it.adCode.substring(IntRange(0, 3))}00"
                                // Replaces the label built in initView with the bare city name;
                                // the list's city filter changes only when tv_current is tapped.
                                tv_current.text = it.city
                            })
                        } else {
                            myToast("没有定位权限")
                        }
                    }
        }

        // Opens the detail screen with the tapped Place's id under the "id" extra.
        adapter.setOnItemClickListener { _, i ->
            startActivity<PlaceDetailActivity>("id" to datas[i].id)
        }



        //过滤选项
        cb_city.setOnCheckedChangeListener { _, b ->
            if (!b) {
                closeFilter()
            } else {
                // Panels share one area, so the open checkbox is unchecked first. Its listener
                // runs closeFilter before this panel is made visible; in the other order
                // closeFilter would hide the new panel.
                if (cb_time.isChecked) {
                    cb_time.isChecked = false
                } else if (cb_shop.isChecked) {
                    cb_shop.isChecked = false
                } else if (cb_type.isChecked) {
                    cb_type.isChecked = false
                }
                bg_filter.visible()
                cl_city.visible()
                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                cl_city.startAnimation(animation)
            }
        }
        cb_time.setOnCheckedChangeListener { _, b ->
            if (!b) {
                closeFilter()
            } else {
                if (cb_city.isChecked) {
                    cb_city.isChecked = false
                } else if (cb_shop.isChecked) {
                    cb_shop.isChecked = false
                } else if (cb_type.isChecked) {
                    cb_type.isChecked = false
                }
                bg_filter.visible()
                cl_time.visible()

                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                cl_time.startAnimation(animation)
            }
        }
        // Picking a start time only updates the label; the time filter is applied once an end time
        // is picked.
        tv_time_start.clickDelay {
            val dialog = ChooseTimeDialog()
            dialog.callback = object : StringCallback {
                override fun onResult(rst: String) {
                    tv_time_start.text = rst
                }
            }
            dialog.showAllowingStateLoss(supportFragmentManager, "start")
        }
        tv_time_end.clickDelay {
            val start = tv_time_start.text.toString()
            // The end picker needs a start time, which it receives through the "startTime"
            // argument.
            if (start.isEmpty()){
                myToast("请选择开始时间")
                return@clickDelay
            }

            val dialog = ChooseTimeDialog()
            val bundle = bundleOf("startTime" to start)
            dialog.arguments = bundle
            dialog.callback = object : StringCallback {
                override fun onResult(rst: String) {
                    tv_time_end.text = rst

                    // Both bounds are committed together, then the panel is closed and the list
                    // refreshed.
                    startTime=start
                    endTime=rst

                    cb_time.isChecked = false

                    refreshLayout.autoRefresh()
                }
            }
            dialog.showAllowingStateLoss(supportFragmentManager, "end")
        }
        cb_type.setOnCheckedChangeListener { _, b ->
            if (!b) {
                closeFilter()
            } else {
                if (cb_city.isChecked) {
                    cb_city.isChecked = false
                } else if (cb_shop.isChecked) {
                    cb_shop.isChecked = false
                } else if (cb_time.isChecked) {
                    cb_time.isChecked = false
                }
                bg_filter.visible()
                rv_filter.visible()
                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)

                // Rebuilt on every opening, so types appended by getTypes after an earlier opening
                // still appear.
                filters.clear()
                filters.addAll(typeList.map { it.name })

                // Highlights the current type by id; with no type chosen it looks up id 0, and an
                // id not found gives -1.
                filterAdapter.checkedIndex = typeList.map { it.id }.indexOf(siteTypeId?:0)
                filterAdapter.notifyDataSetChanged()
            }
        }
        cb_shop.setOnCheckedChangeListener { _, b ->
            if (!b) {
                closeFilter()
            } else {
                if (cb_city.isChecked) {
                    cb_city.isChecked = false
                } else if (cb_type.isChecked) {
                    cb_type.isChecked = false
                } else if (cb_time.isChecked) {
                    cb_time.isChecked = false
                }
                bg_filter.visible()
                rv_filter.visible()
                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)

                filters.clear()
                filters.addAll(storeList.map { it.name })

                // The shop string is parsed back to an Int to find its position; a null shop is
                // looked up as id 0.
                filterAdapter.checkedIndex = storeList.map { it.id }.indexOf((shop?:"0").toInt())
                filterAdapter.notifyDataSetChanged()
            }
        }
        // Tapping the dimmed background unchecks whichever checkbox is open, and that checkbox's
        // listener closes the panel.
        bg_filter.setOnClickListener {
            if (cb_time.isChecked) {
                cb_time.isChecked = false
            } else if (cb_city.isChecked) {
                cb_city.isChecked = false
            } else if (cb_shop.isChecked) {
                cb_shop.isChecked = false
            } else if (cb_type.isChecked) {
                cb_type.isChecked = false
            }

        }

        tv_record.setOnClickListener {
            startActivity<MyPlaceActivity>()
        }
    }

    override fun initView() {

        // Seeded before the first getData, so the initial list is filtered by the stored store id.
        shop=WeparkApplication.storeId
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // The first load calls getData directly instead of going through autoRefresh.
        getData()

        rv_city.layoutManager = LinearLayoutManager(this)
        rv_city.adapter = cityAdapter
        // Scrolls to the first city whose initial matches the tapped letter, which is the start of
        // that letter's group because cityList is grouped by initial; with no match the list stays
        // where it is.
        side_bar.setOnSelectIndexItemListener { index ->
            loop@ for (i in cityList.indices) {
                if (index == getInitial(cityList[i].name)) {
                    (rv_city.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i, 0)
                    break@loop
                }
            }
        }
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter

        // Colours only the first five characters, the label in front of the city name.
        tv_current.text = SpanBuilder("当前城市：${WeparkApplication.cityName}").color(this, 0, 5, R.color.textColor).build()

        // The three option lists load by independent requests, so they may finish in any order.
        getCity()
        getTypes()
        getShopList()
    }

    /**
     * Requests the current page with every filter field, then updates datas and ends the refresh
     * or load-more state that started it.
     */
    private fun getData() {
        HttpManager.querySiteList(page,cityCode,startTime,endTime,siteTypeId, shop,search).defaultScheduler().subscribe(
                object : ResultDataSubscriber<Any>(this as RequestHelper) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        val body = data as List<Place>?
                        if (page == 1) datas.clear()
                        datas.addAll(body ?: ArrayList())
                        adapter.notifyDataSetChanged()
                        // An empty list after page 1 ends the refresh with no more data. A later
                        // page whose body is null or empty ends load-more with no more data.
                        // Otherwise the matching finish call runs; for example, page 2 with ten
                        // items calls finishLoadMore.
                        if (datas.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            if (body.isNullOrEmpty()) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                if (page == 1) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                            }
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 clear the stored token and userId, call exit on the
                        // application and open LoginActivity; other codes go to the base handler.
                        if (code == 700 || code == 600) {
                            if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                            // Undoes the load-more increment, so the next pull asks for the same
                            // page again.
                            if (page > 1) page--

                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            if (page == 1) refreshLayout.finishRefresh(false) else refreshLayout.finishLoadMore(false)
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                }
        )
    }

    /**
     * Loads every city and orders cityList by the letter initials in index for the city panel and
     * side bar.
     */
    private fun getCity() {
        HttpManager.queryAllCity().defaultScheduler().subscribe(
                object : ResultDataSubscriber<Any>(this as RequestHelper) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        val body = data as List<CommonData>?
                        body?.let {
                            cityList.clear()
                            // Looping over the index letters puts cityList in A to Z order of
                            // initial, keeping server order within a letter. Names that are empty
                            // or whose initial is not in index are left out.
                            index.forEach { s ->
                                val temp = body.filter { it.name.isNotEmpty() }
                                for (data in temp) {
                                    if (s == getInitial(data.name)) {
                                        cityList.add(data)
                                    }
                                }
                            }
                            cityAdapter.notifyDataSetChanged()
                        }

                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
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
                }
        )
    }

    private fun getTypes() {
        HttpManager.querySiteType().defaultScheduler().subscribe(
                object : ResultDataSubscriber<Any>(this as RequestHelper) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        val body = data as List<CommonData>?
                        typeList.addAll(body ?: ArrayList())
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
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
                }
        )
    }

    private fun getShopList() {
        // Uses the last located coordinates and the current cityCode, which is null until a city
        // is chosen.
        HttpManager.queryStoreLists(WeparkApplication.lat, WeparkApplication.lon, cityCode).defaultScheduler().subscribe(
                object : ResultDataSubscriber<Any>(this as RequestHelper) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        val body = data as List<CommonData>?
                        storeList.clear()
                        storeList.add(CommonData(name = "全部"))
                        storeList.addAll(body ?: ArrayList())
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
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
                }
        )
    }

    /**
     * Hides the background and all three panels, whichever one was open.
     */
    private fun closeFilter() {
        bg_filter.gone()
        cl_time.gone()
        rv_filter.gone()
        cl_city.gone()
    }
}
