/*
 * Links one activity to a ResultDataSubscriber. Successful results go to the lambda, and toast
 * display follows showToast. Codes 700 and 600 remove the stored login, call exit and start
 * LoginActivity, while any other code goes to the base class.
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
 * The constructor forwards only helper to the base. activity serves dialog dismissal, the
 * application cast and the login navigation.
 */
class ResultSubscriber101<O>(private val success: (msg:String, data:O?)->Unit, private val activity: BaseActivity, private val showToast:Boolean, helper: RequestHelper) : ResultDataSubscriber<O>(helper){
    override fun onSuccess(msg: String, data: O?) {
        success(msg,data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        when(code){
            // 700/600: clear the stored login and go back to the login screen
            700, 600 -> {
                SPUtils.instance().remove("token").remove("userId").apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> super.onError(code, msg)
        }
        // Both error branches end here, so the dialog is closed in every case.
        activity.dismissDialog()
    }
}
