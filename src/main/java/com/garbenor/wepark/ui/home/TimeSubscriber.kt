/*
 * Handles the time-slot response for one date on the place detail screen. Slots that have already
 * ended are marked as not selectable before timeList is replaced with the result. The slot list is
 * then redrawn and prices are recalculated and shown. On error, two codes force a re-login, and
 * the progress dialog is dismissed either way.
 */
package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.parserTime
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.PlaceTime
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class TimeSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, val placeActivity: PlaceDetailActivity, val date: String) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        data as List<PlaceTime>?
        placeActivity.timeList.clear()
        // Slots whose end time on the chosen date has already passed are no longer selectable
        data?.forEach {
            // The part of time after "-" (for example, "10:00" from "09:00-10:00") is appended to
            // date and parsed as yyyy-MM-dd HH:mm; a selectable slot whose end is earlier than now
            // gets selectable 0.
            if (it.selectable == 1 && (date + " " + it.time.split("-")[1]).parserTime("yyyy-MM-dd HH:mm") < System.currentTimeMillis()) {
                it.selectable = 0
            }
        }
        // A null response leaves timeList empty, and the prices are still refreshed.
        placeActivity.timeList.addAll(data ?: ArrayList())
        placeActivity.timeAdapter.notifyDataSetChanged()
        placeActivity.refreshPrice()

        placeActivity.setShowPrice()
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
