/*
 * Passes a fragment's request results to a success callback. Success and failure both dismiss the
 * fragment's dialog. A failure whose message is TOKEN_INVALID clears the saved token and user id,
 * calls exit() on the application and opens LoginActivity, and it does not reach the base error
 * handling.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.support.v4.startActivity

class RequestByFInlinedSubscriber1(
        private val fragment: BaseFragment,
        private val success: (msg: String, data: Any?) -> Unit,
        private val showToast: Boolean,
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
            SPUtils.instance().remove("token")
                    .remove("userId")
                    .apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }

        fragment.dismissDialog()
    }
}
