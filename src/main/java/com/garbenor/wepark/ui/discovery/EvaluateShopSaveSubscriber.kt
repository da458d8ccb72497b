/*
 * Handles the result of saving a shop evaluation. On success it shows a toast, closes the
 * evaluation screen and dismisses the loading dialog. Error codes 700 and 600 clear the stored
 * token and userId, exit through WeparkApplication and open LoginActivity; other codes go to the
 * base handler. The dialog is dismissed on every path.
 */
package com.garbenor.wepark.ui.discovery

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * 描述:保存门店评价
 */
class EvaluateShopSaveSubscriber(private val activity: BaseActivity,private val showToast: Boolean,helper:RequestHelper,private val shop:EvaluateShopActivity) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        shop.myToast("评价成功")
        shop.finish()
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700,600 -> {
                // Both keys are removed in one chain and applied before the exit and the start of
                // the login screen.
                SPUtils.instance().remove("token").remove("userId").apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> super.onError(code, msg)
        }
        // Runs after both branches of the when.
        activity.dismissDialog()

    }
}
