/*
 * Handles the customer service phone list fetched by ServiceActivity. An empty result shows a
 * toast. Otherwise the numbers are passed to a StringListDialog. Error codes 700 and 600 log the
 * user out by clearing the stored token and userId, exiting the application and opening the login
 * screen. Every other error goes to the base handler. The activity's loading dialog is dismissed
 * after success and after every error.
 */
package com.garbenor.wepark.ui.discovery

import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.StringListDialog
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class ServiceCallSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val serviceActivity: ServiceActivity
) : ResultDataSubscriber<List<String>>(helper) {
    override fun onSuccess(msg: String?, data: List<String>?) {
        // The numbers are copied into a concrete ArrayList, which bundleOf can store as a
        // Serializable. A null payload becomes an empty list.
        val list = ArrayList<String>()
        list.addAll(data ?: arrayListOf())
        if (list.isEmpty()) {
            // With no numbers, only a toast is shown and no dialog opens.
            serviceActivity.myToast("暂无客服电话")
        } else {
            StringListDialog().apply {
                arguments = bundleOf("list" to list)
            }.showAllowingStateLoss(serviceActivity.supportFragmentManager, "call")
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }


    override fun onError(code: Int, msg: String) {
        // Unlike the question subscribers, which match on message text, this one decides on logout
        // by the two numeric codes.
        if (code == 700 || code == 600) {
            SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
            (activity.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(activity, LoginActivity::class.java, arrayOf())
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
