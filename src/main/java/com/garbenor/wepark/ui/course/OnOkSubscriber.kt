/*
 * Handles a request whose payload is ignored. On success it dismisses the loading dialog and calls
 * getSchedule on the course fragment again. Failures follow the same token-expiry handling as the
 * other course subscribers.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class OnOkSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val courseFragment: CourseFragment
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // data is never read, so only the success itself triggers the new schedule request.
        courseFragment.getSchedule()
    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        // TOKEN_INVALID removes token and userId, calls exit on the application and starts
        // LoginActivity without calling super.onError, and the dialog is dismissed after either
        // branch.
        if(msg == "TOKEN_INVALID"){
            // session expired: clear the login state and go back to login
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, emptyArray())
        }else{
            super.onError(code, msg)
        }
        fragment.dismissDialog()
    }
}
