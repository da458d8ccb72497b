/*
 * Screen that either sells a VIP membership or shows a store's free benefit, chosen by the "type"
 * intent extra. In VIP mode it loads a promo image and registers itself as a pay listener. Its
 * action button then opens a pay dialog, and the chosen pay type drives an order request followed
 * by an Alipay or WeChat payment, whose outcome returns through the PayListener callbacks. In free
 * mode it fetches the store's image and phone number, and the button dials that number. All three
 * requests treat error codes 700 and 600 alike: they clear the stored token and user id, exit the
 * app and open login.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.view.View

import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.optString

import com.google.gson.JsonObject
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.loadLongImage
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * VIP专区
 */
class JoinVipActivity : TransparentStatusBarActivity(), PayListener {

    companion object {
        const val TYPE_VIP = 0
        const val TYPE_FREE = 1

    }

    /**
     * A missing extra yields 0, so the screen defaults to TYPE_VIP; any value other than TYPE_FREE
     * takes the VIP branches in initView and initClick.
     */
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun setContentView(): Int {
        return R.layout.activity_join_vip
    }

    override fun initClick() {
        findViewById<View>(R.id.bg_action).setOnClickListener {
            if (type == TYPE_FREE)
                // phone is only filled once getFree succeeds, so a tap before that response passes
                // null.
                callPhone(this, phone)
            else {

                PayDialog.show(supportFragmentManager, true, object : StringCallback {
                    override fun onResult(rst: String) {
                        // The dialog reports the pay type as a string; toInt throws
                        // NumberFormatException on non-numeric text, and 2 selects Alipay in pay.
                        pay(rst.toInt())
                    }
                })
            }
        }
    }

    override fun initView() {
        if (type == TYPE_FREE) {
            setTitle("免费福利")
            (findViewById<TextView>(R.id.tv_action)).apply {
                text = "联系我们"
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.iv_phone,
                    0,
                    0,
                    0
                )
            }
            getFree()
        } else {
            getImage()
            PayUtil.addPayListener(this)

        }
    }

    /**
     * 商家专区
     */
    private fun getFree() {
        HttpManager.queryStoreFreeBenefit(WeparkApplication.storeId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    // Only the "phone" and "img" fields of the response object are read; a null
                    // body leaves phone null and loads no image.
                    val json = data as JsonObject?
                    phone = json?.optString("phone")
                    json?.optString("img")?.let {
                        it.loadLongImage(this@JoinVipActivity, findViewById<ImageView>(R.id.iv_img))
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 end the session: token and userId are removed from
                    // preferences before the app exits and LoginActivity starts; other codes fall
                    // back to the default handling, which shows a toast since isShowToast returns
                    // true.
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else
                        super.onError(code, msg)
                    // The loading dialog is dismissed on both branches, so it closes even after a
                    // logout.
                    dismissDialog()
                }

                override fun isShowToast() = true
            })
    }

    private var phone: String? = null
    private fun getImage() {
        HashMap<String, Any>().apply {
            // The request asks for the system image at position 2; the response data is used
            // directly as the image source string.
            put("position", 2)


            HttpManager.queryString("other/base/systemImg/querySystemImg", this)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@JoinVipActivity) {

                    override fun onSuccess(msg: String?, data: Any?) {

                        (data as String?)?.let {
                            it.loadLongImage(this@JoinVipActivity, findViewById<ImageView>(R.id.iv_img))
                        }

                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else
                            super.onError(code, msg)
                        dismissDialog()
                    }

                    override fun isShowToast() = true
                })


        }
    }


    /**
     * 支付方式  2:支付宝 其余:微信
     */
    fun pay(payType: Int) {
        // The VIP order is always placed with store id 0.
        val payStoreId = 0
        HttpManager.addVipPayment(payType, payStoreId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    val payInfo = data as PayInfo?

                    if (payType == 2) {
                        // Alipay only needs orderInfo, with an empty string substituted when it is
                        // missing; every other pay type hands the whole PayInfo to WeChat.
                        PayUtil.aliPay(this@JoinVipActivity, payInfo?.orderInfo ?: "")
                    } else {
                        PayUtil.weChatPay(payInfo!!)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

                override fun isShowToast() = true

            })
    }

    override fun onPaySuccess() {
        // EmptyEvent(3) is posted before the result screen opens so subscribers learn of the
        // purchase; finish removes this screen from the back stack.
        EventBus.getDefault().post(EmptyEvent(3))
        startActivity<PayResultActivity>()
        finish()
    }

    override fun onPayCancel() {
    }

    override fun onPayError(msg: String) {
        // A failed payment opens the result screen with type 2 under request code 1; a RESULT_OK
        // reply from it triggers the retry in onActivityResult.
        startActivityForResult<PayResultActivity>(1, "type" to 2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            // Any RESULT_OK, whatever the request code, re-taps the action button after 500 ms,
            // which reopens the pay dialog in VIP mode or dials again in free mode.
            findViewById<TextView>(R.id.tv_action).postDelayed({
                findViewById<View>(R.id.bg_action).callOnClick()
            }, 500)
    }

    override fun onDestroy() {
        // The listener is only removed in VIP mode, because initView only adds it in that branch.
        if (type == TYPE_VIP)
            PayUtil.removePayListener(this)
        super.onDestroy()
    }
}
