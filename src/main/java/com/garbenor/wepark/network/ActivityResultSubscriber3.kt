/*
 * Ties a request made through RequestHelper to a BaseActivity. Success passes msg and data to the
 * lambda, and codes 700 or 600 remove token and userId and send the user to LoginActivity. Other
 * errors use the base handler, and the dialog closes afterwards.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class ActivityResultSubscriber3(
    private val success: (msg: String?, data: Any?) -> Unit,
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper
) : ResultDataSubscriber<Any>(helper){
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        success(msg,data)
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        when(code){
            // Removes token and userId before exit() and before starting the login screen.
            700,600 -> {
                SPUtils.instance().remove("token").remove("userId").apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> super.onError(code,msg)
        }
        // Runs after either branch, so the dialog closes even when the base handler processed the
        // error.
        activity.dismissDialog()
    }

}
