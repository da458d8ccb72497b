/*
 * Handles request results for an activity screen with success and error callbacks. Here a lost
 * session is detected by code, 700 or 600, not by message text. Those codes clear token and
 * userId, call exit() and open LoginActivity, and the error callback receives 登录已失效.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class RequestSubscriber(
        private val success: (msg: String, data: Any?) -> Unit,
        private val activity: BaseActivity,
        private val showToast: Boolean,
        private val error: (code: Int, msg: String) -> Unit,
        helper: RequestHelper
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String, data: Any?) {
        // The callback runs before the dialog is dismissed, so a callback that throws leaves the
        // dialog showing.
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            error.invoke(code, "登录已失效")
            SPUtils.instance().remove("token")
                    .remove("userId")
                    .apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
            error.invoke(code, msg)
        }

        activity.dismissDialog()
    }
}
