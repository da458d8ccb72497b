/*
 * Delivers a fragment's request results: on success it dismisses the dialog and then calls the
 * success callback. On a TOKEN_INVALID message it removes token and userId from SPUtils, calls
 * exit() on WeparkApplication and starts LoginActivity, while every other error goes to the base
 * class. The dialog is dismissed on either error path.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.support.v4.startActivity

class RequestByFInlinedSubscriber2 (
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
