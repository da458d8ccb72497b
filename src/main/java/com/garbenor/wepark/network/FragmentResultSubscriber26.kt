/*
 * Routes a request's outcome to a fragment. On success the dialog is dismissed before the callback
 * runs. On an error, the message TOKEN_INVALID deletes token and userId from preferences, calls
 * exit() on WeparkApplication and opens LoginActivity, and every other message is passed to the
 * base handler.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.support.v4.startActivity

class FragmentResultSubscriber26(val fragment: BaseFragment, val success: (msg:String,data:Any?)->Unit, val showToast:Boolean, requestHelper: RequestHelper):ResultDataSubscriber<Any>(requestHelper) {

    override fun onSuccess(msg: String, data: Any?) {
        fragment.dismissDialog()
        success(msg,data)
    }

    override fun isShowToast()=showToast


    override fun onError(code: Int, msg: String) {
        //token失效
        when (msg) {
            "TOKEN_INVALID" -> {
                // The message match is exact and case-sensitive, so token_invalid goes to the base
                // class instead.
                val mSPUtils = SPUtils.instance()
                mSPUtils.remove("token")
                        .remove("userId")
                        .apply()
                (fragment.activity!!.application as WeparkApplication).exit()
                fragment.startActivity<LoginActivity>()
            }
            else ->{
                super.onError(code, msg)
            }

        }
        fragment.dismissDialog()
    }
}
