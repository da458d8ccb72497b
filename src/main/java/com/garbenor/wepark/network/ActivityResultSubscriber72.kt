/*
 * Delivers a ResultDataSubscriber's outcome to an Activity. Success goes to the given lambda.
 * Codes 700 and 600 clear the token and userId entries and launch LoginActivity, and any other
 * error goes to the base class. Each callback finishes with dismissDialog().
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class ActivityResultSubscriber72(private val success: (msg: String?, data: Any?) -> Unit,
                                    private val activity: BaseActivity,
                                    private val showToast: Boolean,
                                    helper: RequestHelper)
    : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        // The dialog stays visible until the callback has finished running.
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // codes 700 and 600: the session is no longer valid, log out and go to login
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            // The cast fails with ClassCastException if the application is not a
            // WeparkApplication.
            val app = activity.application as WeparkApplication
            app.exit()
            // The stored keys are removed and exit() is called before LoginActivity is started.
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // This sits outside the if, so it runs for the logout codes and for every other error.
        activity.dismissDialog()
    }
}
