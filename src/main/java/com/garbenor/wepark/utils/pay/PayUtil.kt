/*
 * Wraps the WeChat and Alipay payment SDKs in one shared object. WeChat calls need initWeChatPay
 * to set iwxapi first, and unregisterApp clears it again. Alipay sends the order string through
 * PayTask and maps the parsed status onto registered PayListener callbacks. Those callbacks reach
 * only the most recently added listener.
 */
package com.garbenor.wepark.utils.pay

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.ioScheduler
import cn.sinata.xldutils.rxutils.ResultSubscriber
import cn.sinata.xldutils.utils.myToast

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Flowable

import org.jetbrains.anko.collections.forEachWithIndex

object PayUtil {

    /**
     * Null until initWeChatPay runs and again after unregisterApp; the WeChat methods check it.
     */
    var iwxapi: IWXAPI? = null
    val SDK_PAY_FLAG = 1

    fun initWeChatPay(context: Context, appId: String): IWXAPI {
        iwxapi = WXAPIFactory.createWXAPI(context, null)
        iwxapi!!.registerApp(appId)
        return iwxapi!!
    }

    fun unregisterApp() {
        iwxapi?.run {
            unregisterApp()
            // Nulling it sends later WeChat calls down their not-initialized path.
            detach()
            iwxapi = null
        }
    }

    fun checkSupportWeChat(context: Context): Boolean {
        return iwxapi?.let {
            // minimum WeChat API level that supports payment
            it.wxAppSupportAPI >= 570425345
        } ?: let {
            // Without a handle this logs a stack trace and returns false instead of throwing.
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }

    fun weChatPay(payInfo: PayInfo) {
        // When uninitialized, only a stack trace is logged and no request is sent.
        if (iwxapi == null) {
            try {
                throw Exception("please init first")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // Copies each PayInfo field into a PayReq before sending it through the shared handle.
        val request = PayReq()
        request.appId = payInfo.appid
        request.partnerId = payInfo.partnerId
        request.prepayId = payInfo.prepayId
        request.nonceStr = payInfo.nonceStr
        request.timeStamp = payInfo.timeStamp
        request.packageValue = payInfo.packageString
        request.sign = payInfo.sign
        iwxapi!!.sendReq(request)
    }

    //检查是否安装支付宝安全支付服务
    fun checkAliPayState(context: Context): Boolean {
        try {
            // A missing Alipay package throws NameNotFoundException, which becomes false;
            // otherwise the package's ACTION_MAIN activities are queried.
            val info = context.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.setPackage(info.packageName)
            val infos = context.packageManager.queryIntentActivities(intent, 0)
            return infos.iterator().next() != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    fun aliPay(context: Context, payInfo: String) {
        // Any Context that is not a BaseActivity returns silently, with no listener notified.
        if (context !is BaseActivity) return
        Flowable.just(payInfo)
                .ioScheduler()
                .flatMap {
                    // PayTask.pay runs downstream of ioScheduler(), and its result string reaches
                    // onNext after defaultScheduler().
                    val task = PayTask(context)
                    Flowable.just(task.pay(payInfo, true))
                }
                .defaultScheduler()
                .subscribe(object : ResultSubscriber<String>(context) {
                    override fun onNext(t: String) {
                        Log.e("mmp", t)
                        val payResult = PayResult(t)
                        val resultStatus = payResult.resultStatus
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Only the listener at lastIndex gets success: with [A, B], only B is
                            // told.
                            payListeners.forEachWithIndex { pos, listener ->
                                if (pos == payListeners.lastIndex) {
                                    listener?.onPaySuccess()
                                }
                            }
                        } else {
                            // Status 8000 only shows a toast; 6001 maps to cancel and any other
                            // status to an error, both sent to the last listener.
                            if (TextUtils.equals(resultStatus, "8000")) {
                                context.myToast("支付结果确认中")
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                payListeners.last()?.onPayCancel()
                            } else {
                                payListeners.last()?.onPayError("支付失败")
                            }
                        }
                    }
                })
    }

    val payListeners: ArrayList<PayListener> = arrayListOf()

    fun addPayListener(listener: PayListener) {
        // Re-adding moves a listener to the end, making it the one notified: adding A to [A, B]
        // gives [B, A].
        if (payListeners.contains(listener)) {
            payListeners.remove(listener)
        }
        payListeners.add(listener)
    }

    fun removePayListener(listener: PayListener) {
        payListeners.remove(listener)
    }

}
