/*
 * Handles the response to a coupon-list request for the place detail screen. On success it
 * replaces the screen's couponList with the returned coupons, shows the coupon row only when at
 * least one exists, and writes how many are usable. Errors go to onError, which forces a re-login
 * for two codes and otherwise defers to the base subscriber. Both paths end by dismissing the
 * activity's progress dialog.
 */
package com.garbenor.wepark.ui.home

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class CouponsSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, val placeActivity: PlaceDetailActivity) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        // A null response counts as an empty list, so couponList is cleared and the coupon row is
        // hidden.
        val data = data as List<Coupon>?
        placeActivity.couponList.clear()
        placeActivity.couponList.addAll(data ?: ArrayList())
        placeActivity.findViewById<ConstraintLayout>(R.id.cl_coupon).visibility = if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!data.isNullOrEmpty()) {
            (placeActivity.findViewById(R.id.tv_coupon_count) as TextView).text = "(" + data.size + "张可用)"
        }
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // Codes 700 and 600: clear the stored login and return to the login screen
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }

}
