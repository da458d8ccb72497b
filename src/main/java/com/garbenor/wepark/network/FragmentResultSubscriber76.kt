/*
 * Connects a ResultDataSubscriber to a Fragment. The dialog is closed first and the success lambda
 * is called after. The exact message "TOKEN_INVALID" removes the token and userId and starts
 * LoginActivity from the host activity, and other errors go to the base class.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class FragmentResultSubscriber76(private val fragment: BaseFragment,
                                      private val success: (msg: String?, data: Any?) -> Unit,
                                      private val showToast: Boolean,
                                      helper: RequestHelper)
    : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // This runs after dismissDialog(), so the callback always sees the dialog already gone.
        success.invoke(msg, data)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // invalid token: log out and go to login
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance().remove("token").remove("userId").apply()
            // This needs an attached fragment: activity!! and requireActivity() both throw when
            // there is no host activity.
            val app = fragment.activity!!.application as WeparkApplication
            app.exit()
            fragment.requireActivity().startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // This runs for both branches, so the dialog is dismissed on every error.
        fragment.dismissDialog()
    }
}
