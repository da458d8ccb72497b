/*
 * Handles fragment request results with caller-supplied success and error callbacks. A
 * TOKEN_INVALID message skips the base error handling and gives the error callback the fixed text
 * 登录已失效 instead of the server message. It then clears token and userId, calls exit() and opens
 * LoginActivity. Other errors go to the base class first and then to the error callback.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.support.v4.startActivity

class RequestByFSubscriber(
        private val fragment: BaseFragment,
        private val success: (msg: String, data: Any?) -> Unit,
        private val showToast: Boolean,
        private val error: (code: Int, msg: String) -> Unit,
        helper: RequestHelper
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String, data: Any?) {
        fragment.dismissDialog()
        success.invoke(msg, data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            error.invoke(code, "登录已失效")
            SPUtils.instance().remove("token")
                    .remove("userId")
                    .apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
            error.invoke(code, msg)
        }

        // Runs after either branch, so the dialog closes even when redirecting to login.
        fragment.dismissDialog()
    }
}
