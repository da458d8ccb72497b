/*
 * Runnable that opens the payment dialog with the activity's current total price and coin amount,
 * passing the chosen result back to the activity's pay method as an integer.
 */
package com.garbenor.wepark.ui.home

import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.utils.interfaces.StringCallback

class PayDialogRunnable (private val activity:PlaceDetailActivity):Runnable{
    override fun run() {
        PayDialog.show(activity.supportFragmentManager, false,
            object : StringCallback {
                override fun onResult(rst: String) {
                    activity.pay(rst.toInt())
                }
            }, activity.totalPrice, activity.totalCoin)
    }

}
