/*
 * Applies the coupon chosen in the coupon dialog: it stores the coupon id, shows that coupon's
 * discount in tv_coupon, and reprices the booking with it.
 */
package com.garbenor.wepark.ui.home

import android.widget.TextView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback

class CouponCallback(val action: CouponDialogAction) : StringCallback {
    override fun onResult(rst: String) {
        action.placeActivity.chooseCouponId = rst.toLong()
        action.placeActivity.findViewById<TextView>(R.id.tv_coupon).text = "-" + action.placeActivity.couponList.filter { it.id == action.placeActivity.chooseCouponId }.firstOrNull()?.favorable + "元"
        // If no coupon in couponList has the chosen id, the discount passed to refreshPrice falls
        // back to "0.0".
        action.placeActivity.refreshPrice((action.placeActivity.couponList.filter { it.id == action.placeActivity.chooseCouponId }.firstOrNull()?.favorable ?: "0.0").toDouble())
    }
}
