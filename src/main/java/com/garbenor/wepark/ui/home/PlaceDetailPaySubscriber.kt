/*
 * Handles the place-detail payment request. On success it stores the returned booking id on the
 * activity, takes the payment route chosen by payType, refreshes the screen data and dismisses the
 * loading dialog. Every error opens the pay result screen with type 4 and a message, then
 * refreshes the data. Codes 700 and 600 also clear the stored login and open the login screen. The
 * detailActivity constructor argument is never stored.
 */
package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayUtil
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivityForResult

class PlaceDetailPaySubscriber (private val activity: BaseActivity,
                                private val showToast:Boolean,
                                helper: RequestHelper,
                                private val placeActivity: PlaceDetailActivity,
                                private val payType:Int,
                                detailActivity: PlaceDetailActivity
):ResultDataSubscriber<Any>(helper){
    override fun onSuccess(msg: String?, data: Any?) {
        val info = data as? PayInfo
        // A missing payload or booking id leaves orderId as an empty string.
        placeActivity.orderId = info?.siteBooking?:""
        // 2: Alipay, 3: paid directly, anything else: WeChat Pay
        when (payType) {
            2 -> PayUtil.aliPay(placeActivity, info?.orderInfo ?: "")
            3 -> {
                // Route 3 needs no outside payment app, so success is reported directly and an
                // EmptyEvent with code 3 is posted to EventBus subscribers.
                placeActivity.onPaySuccess()
                EventBus.getDefault().post(EmptyEvent(3))
            }
            else -> {
                PayUtil.initWeChatPay(placeActivity, "YOUR_WECHAT_APP_ID")
                // The non-null assertion throws if the payload was not a PayInfo.
                PayUtil.weChatPay(info!!)
            }
        }
        // Runs for every route, once that route's call has returned.
        placeActivity.refreshDate()
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // 700 / 600: login no longer valid, clear it and go back to login
        if (code == 700 || code == 600) {
            // The result screen is opened with request code 1 before the session is cleared and
            // the application exits.
            placeActivity.startActivityForResult<PayResultActivity>(
                1,
                "type" to 4, "msg" to "登录已失效"
            )
            placeActivity.refreshDate()
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(activity, LoginActivity::class.java, emptyArray())
        } else {
            super.onError(code, msg)
            placeActivity.startActivityForResult<PayResultActivity>(
                1,
                "type" to 4, "msg" to msg
            )
            placeActivity.refreshDate()
        }
        activity.dismissDialog()
    }

}
