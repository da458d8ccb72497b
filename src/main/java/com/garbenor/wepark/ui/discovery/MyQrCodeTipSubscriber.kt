/*
 * Puts the tip string from the response into MyQrCodeActivity's tv_tip view. Codes 700 and 600
 * clear the stored token and userId, exit the application and open LoginActivity; other errors go
 * to the base handler. The loading dialog is dismissed either way.
 */
package com.garbenor.wepark.ui.discovery

import android.widget.TextView

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * 描述:获取提示
 */
class MyQrCodeTipSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper: RequestHelper, private val qrActivity: MyQrCodeActivity) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // A null payload sets null text, which leaves the TextView empty.
        val tip = data as String?
        qrActivity.findViewById<TextView>(R.id.tv_tip).text = tip
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700,600 -> {
                // Both keys are removed in one editor chain and applied before the app exits and
                // LoginActivity starts.
                SPUtils.instance().remove("token").remove("userId").apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
