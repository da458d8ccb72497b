/*
 * Sends a request through the given RequestHelper for a BaseActivity and reacts to the reply with
 * an anonymous ResultDataSubscriber. On success the callback receives msg and data before the
 * dialog is dismissed. Error code 700 or 600 signs the user out by clearing the stored token and
 * userId and opening LoginActivity; other codes reach the base onError.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 封装网络请求 msg:后台返回的错误信息
 */
inline fun BaseActivity.requestV63(
        isShowToast: Boolean = true,
        noinline success:  (String, Any?) -> Unit,
        requestHelper: RequestHelper
) {
    requestHelper.request(object : ResultDataSubscriber<Any>(requestHelper) {
        override fun isShowToast() = isShowToast

        override fun onSuccess(msg: String, data: Any?) {
            success(msg, data)
            dismissDialog()
        }

        override fun onError(code: Int, msg: String) {
            when (code) {
                700, 600 -> {
                    SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .apply()

                    (application as WeparkApplication).exit()
                    AnkoInternals.internalStartActivity(this@requestV63, LoginActivity::class.java, arrayOf())
                }
                else -> super.onError(code, msg)
            }
            // dismissDialog() sits after the when, so it runs on the sign-out path as well as
            // after super.onError.
            dismissDialog()
        }
    })
}
