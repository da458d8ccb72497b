/*
 * Runs a request for a BaseFragment through the given RequestHelper and handles the reply with an
 * anonymous ResultDataSubscriber. On success the dialog is dismissed first, then the callback gets
 * msg and data. On the sign-out path the stored token and userId are removed before exit() and the
 * start of LoginActivity. Other errors go to the base onError, and dismissDialog() follows both
 * paths.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 封装网络请求 msg:后台返回的错误信息
 */
inline fun BaseFragment.requestV65(
        isShowToast: Boolean = true,
        noinline success:  (String, Any?) -> Unit,
        requestHelper: RequestHelper
) {
    requestHelper.request(object : ResultDataSubscriber<Any>(requestHelper) {
        override fun isShowToast() = isShowToast

        override fun onSuccess(msg: String, data: Any?) {
            dismissDialog()
            success(msg, data)
        }

        // Example: code 200 with msg "TOKEN_INVALID" still signs out, since any one of the three
        // tests is enough.
        override fun onError(code: Int, msg: String) {
            // Code 700 or 600, or the exact message "TOKEN_INVALID", signs the user out.
            if (code == 700 || code == 600 || msg == "TOKEN_INVALID") {
                SPUtils.instance()
                        .remove("token")
                        .remove("userId")
                        .apply()

                (activity!!.application as WeparkApplication).exit()
                // requireActivity() throws, as does activity!! above, if the fragment is no longer
                // attached when the error arrives.
                AnkoInternals.internalStartActivity(requireActivity(), LoginActivity::class.java, arrayOf())
            }else{
                super.onError(code, msg)
            }
            dismissDialog()
        }
    })
}
