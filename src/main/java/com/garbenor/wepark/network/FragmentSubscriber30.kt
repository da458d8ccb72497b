/*
 * Relays a request's result to a fragment: the fragment's dialog is closed before the caller's
 * lambda runs, a TOKEN_INVALID error message ends the session, and any other error is passed to
 * the base handler.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.support.v4.startActivity

class FragmentSubscriber30(val fragment: BaseFragment,
                           private val success: (msg: String?, data: Any?) -> Unit,
                           private val showToast: Boolean, method: RequestHelper?
) : ResultDataSubscriber<Any>(method) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        success.invoke(msg,data)

    }

    override fun isShowToast() = showToast
    override fun onError(code: Int, msg: String) {
        // Matching uses the message string rather than the code; activity!! throws when the
        // fragment is detached, and the dialog is dismissed in either branch.
        if (msg == "TOKEN_INVALID") {
            //token失效需要重新登录
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else super.onError(code,msg)

        fragment.dismissDialog()
    }

}
