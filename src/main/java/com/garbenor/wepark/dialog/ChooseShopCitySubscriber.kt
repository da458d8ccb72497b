/*
 * Handles the result of the city query that ChooseShopDialog.getCity starts. On success it refills
 * the dialog's city list and city-name list together, refreshes the adapter that wraps the name
 * list, and shows the city list. On error codes 700 or 600 it clears the stored token and userId,
 * exits the application and opens LoginActivity; other errors go to the base handler.
 */
package com.garbenor.wepark.dialog

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.dialog_shop_choose.*
import org.jetbrains.anko.startActivity

class ChooseShopCitySubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: ChooseShopDialog
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        val list = data as ArrayList<CommonData>?
        dialog.cities.clear()
        dialog.cityStrings.clear()
        dialog.cities.addAll(list ?: arrayListOf())
        // Names are mapped from cities after it is filled, so index i in both lists is the same
        // city, which the dialog's click listener relies on.
        dialog.cityStrings.addAll(dialog.cities.map { it.name })

        dialog.cityAdapter.notifyDataSetChanged()
        dialog.rv_city.visible()
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // Runs on every error path, as on the success path.
        activity.dismissDialog()
    }
}
