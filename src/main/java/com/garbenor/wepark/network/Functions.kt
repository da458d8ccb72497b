/*
 * Subscribes a Flowable of ResultData on the default scheduler through a ResultDataSubscriber and
 * passes the message and data to caller lambdas. The activity overloads dismiss the activity's
 * dialog after each callback, while the fragment overloads never touch a dialog. Only the activity
 * overload without an error lambda handles codes 700 and 600 itself.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import io.reactivex.Flowable
import org.jetbrains.anko.startActivity

/**
 * The lambdas are crossinline because they are called from inside the anonymous subscriber object,
 * not directly in this function body.
 */
inline fun <O,I: ResultData<O>> Flowable<I>.request(activity: BaseActivity, showToast:Boolean = true,crossinline success : (msg:String, data:O?)->Unit,crossinline error: (code:Int,msg:String)->Unit){
    this.defaultScheduler().subscribe(object : ResultDataSubscriber<O>(activity){
        override fun onSuccess(msg: String, data: O?) {
            success(msg,data)
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            // Base handling runs first, then the caller's lambda. Every code reaches the lambda
            // here, including 700 and 600.
            super.onError(code, msg)
            error(code,msg)
            activity.dismissDialog()
        }
    })
}
/**
 * This overload has no error hook for the caller, so all error handling happens in onError below.
 */
inline fun <O,I: ResultData<O>> Flowable<I>.request(activity: BaseActivity, showToast:Boolean = true, crossinline success : (msg:String, data:O?)->Unit){
    this.defaultScheduler().subscribe(object : ResultDataSubscriber<O>(activity){

        override fun onSuccess(msg: String, data: O?) {
            success(msg,data)
            activity.dismissDialog()
        }
        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            when(code){
                // 700/600: clear the stored login and go back to the login screen
                700, 600 -> {
                    // Both keys are removed in one chained edit before apply.
                    SPUtils.instance().remove("token").remove("userId").apply()
                    (activity.application as WeparkApplication).exit()
                    activity.startActivity<LoginActivity>()
                }
                else -> super.onError(code, msg)
            }
            // This runs after either branch, so the dialog is also dismissed when the user is sent
            // to LoginActivity.
            activity.dismissDialog()
        }
    })
}

/**
 * Fragment variant: the subscriber is built from the fragment, and no dialog is dismissed on
 * either path.
 */
inline fun <O,I: ResultData<O>> Flowable<I>.requestByF(fragment: BaseFragment, showToast:Boolean = true, crossinline success : (msg:String, data:O?)->Unit, crossinline error: (code:Int,msg:String)->Unit){
    this.defaultScheduler().subscribe(object : ResultDataSubscriber<O>(fragment){
        override fun onSuccess(msg: String, data: O?) {
            success(msg,data)
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            error(code,msg)
        }
    })
}

inline fun <O,I: ResultData<O>> Flowable<I>.requestByF(fragment: BaseFragment, showToast:Boolean = true, crossinline success : (msg:String, data:O?)->Unit){
    // There is no onError override, so every error is left to the base subscriber alone.
    this.defaultScheduler().subscribe(object : ResultDataSubscriber<O>(fragment){
        override fun onSuccess(msg: String, data: O?) {
            success(msg,data)
        }

        override fun isShowToast(): Boolean {
            return showToast
        }
    })
}
