/*
 * Produces an activity-bound subscriber: success calls the caller's callback with the message and
 * data, then closes the dialog; an error with code 700 or 600 clears the saved token and userId,
 * exits the application and opens LoginActivity; other codes reach the base handler; the dialog
 * closes after every error too.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * noinline is needed because the subscriber object keeps success and invokes it later.
 */
inline fun <T> request8(activity: BaseActivity, noinline success: (String?, T?) -> Unit,
                        showToast: Boolean, helper: RequestHelper): ResultDataSubscriber<T> {
    return object : ResultDataSubscriber<T>(helper) {
                override fun isShowToast(): Boolean {
                    return showToast
                }

                override fun onSuccess(msg: String?, data: T?) {
                    success.invoke(msg, data)
                    activity.dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // codes 700 and 600: clear the saved login and go back to the login screen
                    if (code == 700) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity.application as WeparkApplication).exit()
                        activity.startActivity<LoginActivity>()
                    } else if (code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity.application as WeparkApplication).exit()
                        activity.startActivity<LoginActivity>()
                    } else {
                        // Only codes other than 700 and 600 get here, such as 500, which the base
                        // class handles with its own logic.
                        super.onError(code, msg)
                    }
                    activity.dismissDialog()
                }
            }
}
