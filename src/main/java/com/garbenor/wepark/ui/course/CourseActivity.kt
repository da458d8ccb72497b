/*
 * Shows a course list from the server, filtered by type, store and search text and sorted by sales
 * or distance. Each filter or sort change updates the activity fields and then calls
 * refreshLayout.autoRefresh. The refresh listener runs getData with those current values. Type and
 * store lists load once in initView and feed one shared dropdown (rv_filter); its rows are rebuilt
 * from whichever checkbox opened it, and checking one box unchecks the other. Error codes 700 and
 * 600 clear the stored token and userId and open the login screen. An EmptyEvent with code 5
 * closes this screen.
 */
package com.garbenor.wepark.ui.course

import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.gone

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.CourseAdapter
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class CourseActivity : TransparentStatusBarActivity() {

    /**
     * Null means no type filter; the value is passed to the query as it stands.
     */
    var type: Int? = null
    var search: String? = null
    /**
     * At most one of the two sorts is non-null: clicking one sort sets the other to null, and each
     * holds "asc", "desc" or null.
     */
    var distanceSort: String? = null
    var salesSort: String? = null

    val datas = ArrayList<Course>()
    val adapter = CourseAdapter(datas)
    /**
     * Must hold an integer string, because the cb_shop listener parses it with toInt to find the
     * checked row.
     */
    var shop: String = WeparkApplication.storeId
    /**
     * Index 0 is the "全部" entry; picking it clears the type filter, and server types are appended
     * after it.
     */
    val typeList = arrayListOf(CommonData(name = "全部"))
    val storeList = ArrayList<CommonData>()
    /**
     * Shared by both dropdowns and refilled each time a checkbox becomes checked.
     */
    private val filters = ArrayList<String>()
    private val filterAdapter = FilterAdapter(filters)

    override fun initClick() {
        tv_search.clickDelay {
            val temp = et_search.text.toString()
            // Blank text becomes null, so no search term is sent.
            search = if (temp.isEmpty()) null else temp
            refreshLayout.autoRefresh()
        }
        filterAdapter.setOnItemClickListener { view, position ->
            if (cb_type.isChecked) {
                cb_type.isChecked = false
                // Position 0 clears the filter, so the query is sent with a null type.
                type = if (position == 0) null else typeList[position].id
                cb_type.text = if (position == 0) "运动营类型" else typeList[position].name
            } else {
                cb_shop.isChecked = false
                // The store list has no "all" entry, so every pick sets a concrete store.
                shop = storeList[position].id.toString()
            }
            refreshLayout.autoRefresh()
        }
        adapter.setOnItemClickListener { view, position ->
            startActivity<CourseDetailActivity>("id" to datas[position].id)
        }
        cb_type.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                closeFilter()
            } else {
                // Unchecking the other box runs its closeFilter first, so the visible calls below
                // leave the dropdown shown.
                if (cb_shop.isChecked) {
                    cb_shop.isChecked = false
                }
                bg_filter.visible()
                rv_filter.visible()
                rv_filter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top))
                filters.clear()
                filters.addAll(typeList.map {
                    it.name
                })
                // With no type chosen this looks for id 0; indexOf gives -1 when no entry has that
                // id, so no row is marked.
                filterAdapter.checkedIndex = typeList.map { it.id }.indexOf(type ?: 0)
                filterAdapter.notifyDataSetChanged()
            }
        }
        cb_shop.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                closeFilter()
            } else {
                if (cb_type.isChecked) {
                    cb_type.isChecked = false
                }
                bg_filter.visible()
                rv_filter.visible()
                rv_filter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top))
                filters.clear()
                filters.addAll(storeList.map {
                    it.name
                })
                // Gives -1 if the current shop id is not in storeList, for example before
                // loadShops has returned.
                filterAdapter.checkedIndex = storeList.map { it.id }.indexOf(shop.toInt())
                filterAdapter.notifyDataSetChanged()
            }
        }
        tv_sale.clickDelay {
            if (cb_type.isChecked) {
                cb_type.isChecked = false
            }
            if (cb_shop.isChecked) {
                cb_shop.isChecked = false
            }
            distanceSort = null
            tv_distance.setTextColorResource(R.color.textColor)
            tv_distance.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.sort_none, 0)
            tv_sale.setTextColorResource(R.color.colorPrimary)
            // Sales starts descending and then alternates: null → desc → asc → desc.
            if (salesSort == null || salesSort == "asc") {
                salesSort = "desc"
            } else {
                salesSort = "asc"
            }
            tv_sale.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (salesSort == "asc") R.mipmap.sort_asc else R.mipmap.sort_desc, 0)
            refreshLayout.autoRefresh()
        }
        tv_distance.clickDelay {
            if (cb_type.isChecked) {
                cb_type.isChecked = false
            }
            if (cb_shop.isChecked) {
                cb_shop.isChecked = false
            }
            salesSort = null
            tv_sale.setTextColorResource(R.color.textColor)
            tv_sale.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.sort_none, 0)
            tv_distance.setTextColorResource(R.color.colorPrimary)
            // Distance starts ascending and then alternates: null → asc → desc → asc.
            if (distanceSort == null || distanceSort == "desc") {
                distanceSort = "asc"
            } else {
                distanceSort = "desc"
            }
            tv_distance.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (distanceSort == "asc") R.mipmap.sort_asc else R.mipmap.sort_desc, 0)
            refreshLayout.autoRefresh()
        }
        // A tap on the dim background closes the open dropdown by unchecking its box.
        bg_filter.setOnClickListener {
            if (cb_shop.isChecked)
                cb_shop.isChecked = false
            else if (cb_type.isChecked)
                cb_type.isChecked = false
        }
        mtvybmcourse.clickDelay {
            startActivity<MyCourseActivity>()
        }
    }

    override fun initView() {
        rv_course.layoutManager = LinearLayoutManager(this)
        rv_course.adapter = adapter
        // Both pull-to-refresh and every autoRefresh call go through this listener to getData.
        refreshLayout.setOnRefreshListener { getData() }
        getData()
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter
        loadTypes()
        loadShops()
        // Registered here and unregistered in onDestroy, so onSwitch gets events while the
        // activity exists.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onSwitch(e: EmptyEvent) {
        // Only code 5 is handled; all other EmptyEvents are ignored.
        if (e.code == 5) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getData() {
        // Latitude and longitude are read from the application at call time, so each refresh uses
        // the latest stored position.
        HttpManager.queryCourseList(shop, WeparkApplication.lat, WeparkApplication.lon, type, distanceSort, salesSort, search)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Course>>(this) {
                override fun onSuccess(msg: String?, data: List<Course>?) {
                    refreshLayout.finishRefresh()
                    // Replaces the whole list; a null result leaves it empty.
                    datas.clear()
                    datas.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // 700 / 600: login no longer valid, clear credentials and go back to login
                    if (code == 700 || code == 600) {
                        // Marks the refresh as failed so the header stops spinning before the
                        // screen switches to login.
                        refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        // Other errors go to the base handler first, then the refresh is ended as
                        // failed.
                        super.onError(code, msg)
                        refreshLayout.finishRefresh(false)
                    }
                    dismissDialog()
                }
            })
    }

    private fun loadTypes() {
        HttpManager.queryCoursePackageType().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<CommonData>>(this) {
                override fun onSuccess(msg: String?, data: List<CommonData>?) {
                    // Appended after "全部" so position 0 stays the clear option; the rows appear
                    // the next time cb_type is checked, because filters is rebuilt then.
                    typeList.addAll(data ?: arrayListOf())
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // Same auth handling as getData, but there is no refresh to finish here.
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

    private fun loadShops() {
        HttpManager.queryStoreLists(WeparkApplication.lat, WeparkApplication.lon)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<CommonData>>(this) {
                override fun onSuccess(msg: String?, data: List<CommonData>?) {
                    // Read when cb_shop is checked; while empty, the store dropdown has no rows.
                    storeList.addAll(data ?: arrayListOf())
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
            })
    }

    /**
     * Hides both views without an exit animation; it is called from the checkbox listeners when a
     * box is unchecked.
     */
    private fun closeFilter() {
        bg_filter.gone()
        rv_filter.gone()
    }

    /**
     * The base class inflates this layout id.
     */
    override fun setContentView(): Int {
        return R.layout.activity_course
    }
}
