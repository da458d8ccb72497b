/*
 * When its action's dialog returns, ignores that result and opens PayDialog with the screen's
 * totalPrice and totalCoin; the pay dialog's own result, parsed as an Int, is passed to pay.
 */
package com.garbenor.wepark.ui.home

import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.utils.interfaces.StringCallback

class PayCallback(val action: PayDialogAction) : StringCallback {
    override fun onResult(rst: String) {
        PayDialog.show(action.placeActivity.supportFragmentManager, false, object : StringCallback {
            override fun onResult(rst: String) {
                action.placeActivity.pay(rst.toInt())
            }
        }, action.placeActivity.totalPrice, action.placeActivity.totalCoin)
    }
}
