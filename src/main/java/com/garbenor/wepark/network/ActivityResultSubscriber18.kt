/*
 * Routes a request's result back to an activity. The success callback runs first and then the
 * dialog closes. An error code of 600 or 700 removes token and userId from SPUtils and sends the
 * user to LoginActivity.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class ActivityResultSubscriber18(val success: (msg:String,data:Any?)->Unit,  val activity: BaseActivity, val showToast:Boolean,requestHelper: RequestHelper):ResultDataSubscriber<Any>(requestHelper) {

    override fun onSuccess(msg: String, data: Any?) {
        success(msg,data)
        activity.dismissDialog()
    }

    override fun isShowToast()=showToast

    override fun onError(code: Int, msg: String) {
        //token失效
        if(code==700||code==600){
            val mSPUtils = SPUtils.instance()
            mSPUtils.remove("token")
                    .remove("userId")
                    .apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        }else {
            // Codes other than 600 and 700 are left to the base class, whose toast depends on
            // isShowToast.
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
