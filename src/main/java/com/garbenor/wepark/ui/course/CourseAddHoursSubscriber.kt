/*
 * Handles the add-hours response. On success it reloads the course fragment, which it reaches
 * through the callback chain. On a TOKEN_INVALID error it clears the stored login, exits the app
 * and opens login.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.support.v4.startActivity

class CourseAddHoursSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, private val callback: CourseAddHoursCallback) : ResultDataSubscriber<Any>(fragment) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // Reaches the course fragment through callback.subscriber.action, so its data reloads
        // after the hours are added.
        callback.subscriber.action.fragment.getData()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance().remove("token")
                    .remove("userId").apply()
            // 退出应用
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else super.onError(code, msg)
        // Runs after both error branches, so the loading dialog closes whether or not the token
        // was invalid.
        fragment.dismissDialog()
    }
}
