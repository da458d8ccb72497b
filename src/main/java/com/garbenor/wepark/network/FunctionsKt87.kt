package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * Fragment form. Here the session reset depends on the numeric code as well as the message text.
 */
inline fun <T> request7(fragment: BaseFragment, noinline success: (String?, T?) -> Unit,
                        showToast: Boolean, helper: RequestHelper): ResultDataSubscriber<T> {
    return object : ResultDataSubscriber<T>(helper) {
                override fun isShowToast(): Boolean {
                    return showToast
                }

                override fun onSuccess(msg: String?, data: T?) {
                    // The dialog closes before success runs, the reverse of the activity forms, so
                    // the callback can open its own dialog.
                    fragment.dismissDialog()
                    success.invoke(msg, data)
                }

                override fun onError(code: Int, msg: String) {
                    // invalid token: clear the saved login and go back to the login screen
                    if (code == 700 || code == 600 || msg == "TOKEN_INVALID") {
                        // The fragment must still be attached. Both activity!! and
                        // requireActivity() throw if it is detached when this error arrives.
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (fragment.activity!!.application as WeparkApplication).exit()
                        fragment.requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    // This runs on both branches, after any navigation to the login screen.
                    fragment.dismissDialog()
                }
            }
}
