/*
 * Connects a RequestHelper result to a BaseFragment. Data reaches the success lambda after the
 * dialog closes. An error message of exactly TOKEN_INVALID erases token and userId, calls exit()
 * and starts LoginActivity through the host activity, and every other message is handled by
 * ResultDataSubscriber.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * 处理TOKEN_INVALID的错误码逻辑，
 * 剩下的走ResultDataSubscriber的默认处理
 */
class FragmentResultSubscriber2(
    private val fragment: BaseFragment,
    private val success: (msg: String?, data: Any?) -> Unit,
    private val showToast: Boolean,
    helper: RequestHelper
) : ResultDataSubscriber<Any>(helper){
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        success(msg,data)
    }

    override fun onError(code: Int, msg: String) {
        // Any other message, including an empty one, takes the else branch whatever the code is.
        when(msg){
            "TOKEN_INVALID" -> {
                SPUtils.instance().remove("token").remove("userId").apply()
                (fragment.activity!!.application as WeparkApplication).exit()
                // The host activity starts LoginActivity, because the fragment reaches the screen
                // through requireActivity().
                fragment.requireActivity().startActivity<LoginActivity>()
            }
            else -> super.onError(code,msg)
        }
        // The dialog is dismissed after the session branch and after the default branch.
        fragment.dismissDialog()
    }

}
