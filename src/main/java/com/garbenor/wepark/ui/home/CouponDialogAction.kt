/*
 * A callable action that opens the coupon picker, tagged "coupon", with the screen's couponList
 * and currently chosen id, and sends the result to CouponCallback.
 */
package com.garbenor.wepark.ui.home

import androidx.core.os.bundleOf
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.dialog.ChooseCouponDialog

class CouponDialogAction(val placeActivity: PlaceDetailActivity) : () -> Unit {
    override fun invoke() {
        ChooseCouponDialog().apply {
            arguments = bundleOf("list" to placeActivity.couponList, "checked" to placeActivity.chooseCouponId)
            callback = CouponCallback(this@CouponDialogAction)
        }.showAllowingStateLoss(placeActivity.supportFragmentManager, "coupon")
    }
}
