/*
 * Relays a request's result to an activity: success hands message and data to the caller's lambda,
 * errors either end the session or fall back to the base handler, and the activity's dialog is
 * dismissed afterwards either way.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class ActivitySubscriber34(
        private val success: (msg: String?, data: Any?) -> Unit,
        val activity: BaseActivity,
        private val showToast: Boolean, method: RequestHelper?
) : ResultDataSubscriber<Any>(method) {
    override fun onSuccess(msg: String?, data: Any?) {
        success.invoke(msg,data)
        activity.dismissDialog()

    }

    override fun isShowToast() = showToast
    override fun onError(code: Int, msg: String) {
        // Only 700 and 600 skip super.onError; token and userId are removed from storage, then the
        // app exits and LoginActivity is started.
        if (code==700||code==600){//token失效需要重新登录
            SPUtils.instance().remove("token").remove("userId").apply()
            val app=activity.application as WeparkApplication
            app.exit()
            activity.startActivity<LoginActivity>()
        }else super.onError(code,msg)
        activity.dismissDialog()

    }

}
