package com.garbenor.wepark.utils.extention

import android.content.Intent
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import io.reactivex.Flowable

/**
 * Runs the call for activity (disposed with it) and hands a successful answer to success.
 * Codes 600 and 700 (the login is no longer valid) clear the stored login and open the login
 * screen; other errors get the base handling (a toast when showToast). The activity's dialog is
 * dismissed either way.
 */
fun <T> Flowable<ResultData<T>>.request(
    activity: BaseActivity,
    showToast: Boolean = true,
    success: (String?, T?) -> Unit
) {
    defaultScheduler().subscribe(object : ResultDataSubscriber<T>(activity) {
        override fun onSuccess(msg: String?, data: T?) {
            // success runs before dismissDialog.
            success(msg, data)
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean = showToast

        // For 600 and 700, super.onError is not called, so the base handling and its toast do not
        // run.
        override fun onError(code: Int, msg: String?) {
            when (code) {
                600, 700 -> {
                    // The stored login is removed before exit and before the login screen opens,
                    // so nothing started afterwards finds the old token.
                    SPUtils.instance().remove("token").remove("userId").apply()
                    (activity.application as WeparkApplication).exit()
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                }
                else -> super.onError(code, msg)
            }
            activity.dismissDialog()
        }
    })
}
