/*
 * Acts on the pay request's reply according to the payment type chosen in PayDialog. An empty
 * order with no signature goes straight to the result screen with type 17. Type 2 hands the order
 * string to Alipay, types 3 and 5 post an EmptyEvent and show the result screen, and any other
 * type starts WeChat Pay with the whole PayInfo. Errors save the row index and open the result
 * screen for result with type 18, so GameFragment can reopen that game's tip dialog on OK.
 */
package com.garbenor.wepark.ui.game

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayUtil
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class PayResultSubscriber(
    private val fragment: BaseFragment, private val showToast: Boolean,
    helper: RequestHelper, private val payCallback: PayCallback, private val payType: Int
) : ResultDataSubscriber<Any>(helper) {


    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        val info = data as PayInfo?
        if (info?.orderInfo.isNullOrEmpty() && info?.sign.isNullOrEmpty()) {
            payCallback.gameFragment.requireActivity().startActivity<PayResultActivity>("type" to 17)
            return
        }
        if (payType == 2) {
            PayUtil.aliPay(payCallback.gameFragment.requireContext(), info?.orderInfo ?: "")
        } else if (payType == 3 || payType == 5) {
            EventBus.getDefault().post(EmptyEvent(3))
            payCallback.gameFragment.requireActivity()
                .startActivity<PayResultActivity>("type" to 17)
        } else {
            PayUtil.initWeChatPay(payCallback.gameFragment.requireContext(), "YOUR_WECHAT_APP_ID")
            PayUtil.weChatPay(info!!)
        }
    }

    override fun isShowToast(): Boolean = showToast


    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            // The row index is stored before launching, because onActivityResult reads it to
            // reopen the dialog.
            payCallback.gameFragment.position = payCallback.rst.toInt()
            payCallback.gameFragment.startActivityForResult(
                payCallback.gameFragment.requireActivity()
                    .intentFor<PayResultActivity>("msg" to "登录已失效", "type" to 18),
                1
            )
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.requireActivity().startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
            payCallback.gameFragment.position = payCallback.rst.toInt()
            payCallback.gameFragment.startActivityForResult(
                payCallback.gameFragment.requireActivity()
                    .intentFor<PayResultActivity>("msg" to msg, "type" to 18),
                1
            )
        }
        // Runs after both branches and closes the loading dialog.
        fragment.dismissDialog()
    }
}
