/*
 * Shows a list of matches that can be narrowed by city, by who may take part, by heat order and by
 * search text, with drop-down panels for choosing a city or a condition. initView sets up the
 * lists and starts the first match and city requests. initClick wires the controls: each one
 * stores its choice in a field and calls refreshLayout.autoRefresh, and the refresh listener runs
 * getData with whatever the fields hold at that moment. The city and condition check boxes behave
 * as toggles for their panels, and at most one panel is open at a time. Both requests treat error
 * codes 700 and 600 as an ended session and send the user to login.
 */
package com.garbenor.wepark.ui.home

import android.Manifest
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.home.adapter.MatchAdapter
import com.garbenor.wepark.ui.home.adapter.OpenCityAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.AMapKit
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.getInitial
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_match.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class MatchActivity : TransparentStatusBarActivity() {

    /**
     * Null means no search term is sent. A blank search box is turned back into null.
     */
    var search: String? = null

    /**
     * Null until tv_heat is first tapped. After that it switches between "desc" and "asc".
     */
    var heatSort: String? = null     //热度排序
    /**
     * Starts as the application's city code only when a city name is known, otherwise null.
     */
    var cityCode: String? = null     //城市查询
    /**
     * A 1-based index into filters, or null before any condition is picked.
     */
    var condition: Int? = null
    /**
     * The same list object is passed to the adapter, so it is filled in place rather than
     * replaced.
     */
    val datas = arrayListOf<Match>()

    val adapter = MatchAdapter(datas)

    override fun setContentView(): Int {
        return R.layout.activity_match
    }

    override fun initView() {
        if (WeparkApplication.cityName.isNotEmpty()) {
            cb_city.text = WeparkApplication.cityName
            cityCode = WeparkApplication.cityCode
        }
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = adapter
        // Every filter change reaches the server through this listener, because the click handlers
        // only trigger autoRefresh.
        refreshLayout.setOnRefreshListener { getData() }
        getData()

        rv_city.layoutManager = LinearLayoutManager(this)
        rv_city.adapter = cityAdapter
        // cityList is grouped by initial in getCity, so the first match is the top of that
        // letter's group. A letter with no cities leaves the list where it is.
        side_bar.setOnSelectIndexItemListener { letters ->
            repeat(cityList.size) {
                if (letters == cityList[it].name?.getInitial()) {
                    (rv_city.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
                    return@setOnSelectIndexItemListener
                }
            }
        }

        rv_condition.layoutManager = LinearLayoutManager(this)
        rv_condition.adapter = filterAdapter
        // -1 leaves every condition row unselected until the user picks one.
        filterAdapter.checkedIndex = -1
        // Colors characters 0 to 5, the five-character label in front of the city name.
        tv_current.text = SpanBuilder("当前城市：" + WeparkApplication.cityName).color(this, 0, 5, R.color.textColor).build()
        getCity()
    }

    override fun initClick() {
        tv_search.clickDelay {
            val s = et_search.text.toString()
            search = if (s.isEmpty()) null else s
            refreshLayout.autoRefresh()
        }
        filterAdapter.setOnItemClickListener { view, position ->
            filterAdapter.checkedIndex = position
            filterAdapter.notifyDataSetChanged()
            cb_condition.isChecked = false
            // Maps the row to a condition number. For example, position 0 gives 1 and position 2
            // gives 3.
            condition = position + 1
            cb_condition.text = if (position == 0) "全部用户" else if (position == 1) "仅限会员" else "仅限运动营成员"
            refreshLayout.autoRefresh()
        }
        cityAdapter.setOnItemClickListener { view, position ->
            cb_city.isChecked = false
            cityCode = cityList[position].code
            cb_city.text = cityList[position].name
            refreshLayout.autoRefresh()
        }
        // Has no effect until a located city code exists.
        tv_current.setOnClickListener {
            if (WeparkApplication.cityCode.isNotEmpty()) {
                cb_city.isChecked = false
                cityCode = WeparkApplication.cityCode
                cb_city.text = WeparkApplication.cityName
                refreshLayout.autoRefresh()
            }
        }
        tv_refresh.setOnClickListener {
            //检查定位权限
            RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { b ->
                if (b)
                //定位
                    AMapKit.initLocation(this) { aMapLocation ->
                        if ((aMapLocation.adCode?.length ?: 0) < 4) return@initLocation
                        WeparkApplication.lat = aMapLocation.latitude
                        WeparkApplication.lon = aMapLocation.longitude
                        WeparkApplication.province = aMapLocation.province
                        // Province code keeps the first two digits of adCode and pads them with
                        // zeros. For example, "440305" becomes "440000".
                        WeparkApplication.provinceCode = aMapLocation.adCode.substring(0, 2) + "0000"
                        WeparkApplication.cityName = aMapLocation.city
                        // Keeps the first four digits and adds "00". For example, "440305" becomes
                        // "440300".
                        WeparkApplication.cityCode = aMapLocation.adCode.substring(0, 4) + "00"
                        // Only the label text changes here. cityCode and the list stay as they
                        // were until tv_current is tapped.
                        tv_current.text = aMapLocation.city
                    }
                else myToast("没有定位权限")
            }
        }

        adapter.setOnItemClickListener { view, position ->
            startActivity<MatchDetailActivity>("id" to datas[position].id)
        }
        cb_city.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                closeFilter()
            } else {
                // The other box must be unchecked first. Its listener calls closeFilter, which
                // hides everything, and the lines after this one then show the city panel again.
                if (cb_condition.isChecked) cb_condition.isChecked = false
                bg_filter.visible()
                cl_city.visible()
                cl_city.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top))
            }
        }
        cb_condition.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                closeFilter()
            } else {
                if (cb_city.isChecked) cb_city.isChecked = false
                bg_filter.visible()
                rv_condition.visible()
                rv_condition.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top))
            }
        }
        // Closes any open panel before changing the sort.
        tv_heat.clickDelay {
            if (cb_city.isChecked) cb_city.isChecked = false
            if (cb_condition.isChecked) cb_condition.isChecked = false

            tv_heat.textColorResource = R.color.colorPrimary

            // null goes to "desc", "desc" goes to "asc", and "asc" goes back to "desc".
            heatSort = if (heatSort == null || heatSort == "asc") "desc" else "asc"

            tv_heat.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    if (heatSort == "asc") R.mipmap.sort_asc else R.mipmap.sort_desc, 0)

            refreshLayout.autoRefresh()
        }
        // Unchecking a box triggers its listener, which closes the panel through closeFilter.
        bg_filter.setOnClickListener {
            if (cb_condition.isChecked) cb_condition.isChecked = false
            else if (cb_city.isChecked) cb_city.isChecked = false
        }
        tv_record.setOnClickListener {
            startActivity<MyMatchActivity>()
        }
    }

    private val index = arrayListOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")

    val cityList = arrayListOf<CommonData>()

    private val cityAdapter = OpenCityAdapter(cityList)

    private fun getData() {
        // Filters that are still null are passed on as null.
        HttpManager.queryCompetitionList(cityCode, condition, heatSort, search)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Match>>(this as BaseActivity) {
                    override fun onSuccess(msg: String?, data: List<Match>?) {
                        refreshLayout.finishRefresh()
                        // Replaces the whole list. Null data leaves it empty.
                        datas.clear()
                        data?.forEach {
                            datas.add(it)
                        }
                        adapter.notifyDataSetChanged()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            // The session is treated as ended: stored credentials are removed, the
                            // app exits and login opens. finishRefresh(false) marks the refresh as
                            // failed.
                            700, 600 -> {
                                refreshLayout.finishRefresh(false)
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> {
                                // Any other code goes to the base subscriber's handling.
                                super.onError(code, msg)
                                refreshLayout.finishRefresh(false)
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    private fun getCity() {
        HttpManager.queryAllCity()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<CommonData>>(this as BaseActivity) {
                    override fun onSuccess(msg: String?, data: List<CommonData>?) {
                        // Null data keeps the previous city list.
                        if (data != null) {
                            cityList.clear()
                            // Looping over the letters A to Z orders cityList by initial. Cities
                            // with blank names or with an initial outside A to Z are dropped, and
                            // the server order is kept within each letter.
                            for (c in index) {
                                data.filter { it.name.isNotEmpty() }.forEach {
                                    if (c == it.name.getInitial()) cityList.add(it)
                                }
                            }
                            cityAdapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    // Uses the same ended-session handling as getData, but with no refresh layout
                    // to finish.
                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Hides the background and both panels, whichever one was open.
     */
    private fun closeFilter() {
        bg_filter.gone()
        rv_condition.gone()
        cl_city.gone()
    }

    /**
     * The order must match the condition numbers in initClick (position + 1) and the labels set on
     * cb_condition.
     */
    private val filters = arrayListOf("全部用户参与", "仅限年度会员参与", "仅限运动营成员参与")

    private val filterAdapter = FilterAdapter(filters)


}
