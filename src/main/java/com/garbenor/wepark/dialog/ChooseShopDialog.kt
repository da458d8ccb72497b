/*
 * Lets the user pick a province, city and store from three lists that open over the dialog, each
 * filled by a network request whose subscriber writes back into this dialog's lists and fields.
 * Selections start from the values held in WeparkApplication. Choosing a province clears the city
 * and store, and choosing a city clears the store. On confirm, points-mall use hands the store to
 * stringCallback; otherwise the choice is written back to WeparkApplication and an EmptyEvent is
 * posted.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.ui.home.adapter.StringAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_shop_choose.*
import org.greenrobot.eventbus.EventBus

class ChooseShopDialog : BaseDialogFragment() {

    /**
     * Each data list and its name list are filled together by a subscriber, so index i names the
     * same entry in both. The adapters wrap the name lists, so these lists are cleared and
     * refilled in place, never replaced.
     */
    internal val cities = arrayListOf<CommonData>()
    internal val cityStrings = arrayListOf<String>()
    internal val cityAdapter = StringAdapter(cityStrings)
    internal val shops = arrayListOf<CommonData>()
    internal val shopStrings = arrayListOf<String>()
    internal val shopAdapter = StringAdapter(shopStrings)
    var stringCallback: StringCallback? = null

    /**
     * 积分商城使用时为 true，无参数时为 false
     */
    internal val scoreshopUse: Boolean
        get() = arguments?.getBoolean("scoreshopUse", false) ?: false

    /**
     * An empty code or id means nothing is chosen yet; the guards in getCity, getShop and the
     * confirm handler test for that.
     */
    internal var provinceCode = ""
    internal var cityCode = ""
    internal var shopId = ""
    internal var shopName = ""

    override fun setContentView(): Int {
        return R.layout.dialog_shop_choose
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    override fun initView() {
        tv_province.text = WeparkApplication.province
        provinceCode = WeparkApplication.provinceCode
        tv_city.text = WeparkApplication.cityName
        cityCode = WeparkApplication.cityCode
        // In points-mall use the store is not preset, so shopId stays empty and confirming without
        // a pick sends an empty string.
        if (!scoreshopUse) {//非积分商城
            shopId = WeparkApplication.storeId
            tv_shop.text = WeparkApplication.store
        }

        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }
        tv_action.clickDelay {
            if (shopId.isEmpty() && !scoreshopUse) {
                myToast("请选择门店")
            } else {
                if (scoreshopUse) {
                    // The result joins id and name with -*-*, so id 12 and name Main gives
                    // 12-*-*Main. Choosing the 全部门店 row leaves both empty, so the callback gets an
                    // empty string.
                    stringCallback?.onResult(
                        if (shopId.isEmpty() && shopName.isEmpty())
                            ""
                        else
                            "$shopId-*-*$shopName"
                    )
                } else {
                    WeparkApplication.province = tv_province.text.toString()
                    WeparkApplication.provinceCode = provinceCode
                    WeparkApplication.cityName = tv_city.text.toString()
                    WeparkApplication.cityCode = cityCode
                    WeparkApplication.store = tv_shop.text.toString()
                    WeparkApplication.storeId = shopId
                    // Posted only after all globals are written, so a receiver reading
                    // WeparkApplication sees the new choice.
                    EventBus.getDefault().post(EmptyEvent(1))
                }
                dismissAllowingStateLoss()
            }
        }
        // Provinces load once here; the city and store lists are fetched again on each tap of
        // their field.
        getProvince()

        tv_province.clickDelay {
            // Clicking bg first hides all three lists, so only one list is open at a time.
            bg.callOnClick()
            rv_province.visible()
        }

        tv_city.clickDelay {
            bg.callOnClick()
            getCity()
        }

        tv_shop.clickDelay {
            bg.callOnClick()
            getShop()
        }

        bg.clickDelay {
            rv_province.gone()
            rv_city.gone()
            rv_shop.gone()
        }

        rv_city.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = cityAdapter
        }
        // Reads cities by the same index as the shown names; a new city invalidates the chosen
        // store.
        cityAdapter.setOnItemClickListener { _, i ->
            cityCode = cities[i].code
            tv_city.text = cities[i].name
            tv_shop.text = ""
            shopId = ""
            shopName = ""
            rv_city.gone()
        }

        rv_shop.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = shopAdapter
        }
        // In points-mall use row 0 is the blank placeholder the store subscriber inserts, so it
        // maps to no store instead of reading shops[0].
        shopAdapter.setOnItemClickListener { _, i ->
            if (scoreshopUse && i == 0) {
                shopId = ""
                tv_shop.text = "全部门店"
                shopName = ""
            } else {
                shopId = shops[i].id.toString()
                tv_shop.text = shops[i].name
                shopName = shops[i].name
            }
            rv_shop.gone()
        }
    }

    private fun getProvince() {
        HttpManager
            .queryProvinceAndCity(null)
            .defaultScheduler()
            .subscribe(
                ChooseShopProvinceSubscriber(
                    requireActivity() as BaseActivity,
                    true,
                    requireActivity() as RequestHelper,
                    this
                )
            )
    }

    private fun getCity() {
        if (provinceCode.isEmpty()) {
            myToast("请选择省")
            return
        }
        HttpManager
            .queryProvinceAndCity(provinceCode)
            .defaultScheduler()
            .subscribe(
                ChooseShopCitySubscriber(
                    requireActivity() as BaseActivity,
                    true,
                    requireActivity() as RequestHelper,
                    this
                )
            )
    }

    private fun getShop() {
        // Only stops when both codes are empty. After a province pick the city code is empty, so
        // stores are then queried by province alone.
        if (cityCode.isEmpty() && provinceCode.isEmpty()) {
            myToast("请选择所在城市")
            return
        }
        HttpManager
            .queryStoreByCityCode(cityCode, provinceCode)
            .defaultScheduler()
            .subscribe(
                ChooseShopStoreSubscriber(
                    requireActivity() as BaseActivity,
                    true,
                    requireActivity() as RequestHelper,
                    this
                )
            )
    }
}
