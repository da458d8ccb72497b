/*
 * One screen handles four flows chosen by the "type" intent extra: new registration, password
 * change, password reset and binding a phone to an openid. initView shapes the form for that type
 * and builds the countdown timer, and initClick wires the code button, the password visibility
 * toggle and the submit button. Submit validates the input and, when an inviter phone is given,
 * may ask for location permission and call getLocation. getLocation fills WeparkApplication's
 * shared coordinates and then calls next, which sends either bindPhone or register. Each request
 * disables its button while pending, and on error code 700 or 600 it clears the stored token and
 * userId, calls the application's exit() and opens LoginActivity.
 */
package com.garbenor.wepark.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod

import androidx.core.os.bundleOf

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible

import com.amap.api.location.AMapLocationListener
import com.google.gson.JsonObject
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.AMapKit
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class RegisterActivity : TransparentStatusBarActivity() {

    /**
     * These values are passed as the "type" extra, and getCode and register receive them
     * unchanged; TYPE_BIND instead submits through bindPhone.
     */
    companion object {
        const val TYPE_REGISTER = 2       //注册
        const val TYPE_MODIFY_PWD = 3     //修改密码
        const val TYPE_FORGET = 4         //忘记密码
        const val TYPE_BIND = 5           //绑定手机
    }

    /**
     * The value is read lazily so the intent is available, and falls back to TYPE_REGISTER when
     * the extra is absent.
     */
    val type by lazy {
        intent.getIntExtra("type", TYPE_REGISTER)
    }

    /**
     * A missing openid becomes an empty string, which bindPhone still receives.
     */
    private val openid by lazy {
        intent.getStringExtra("openid") ?: ""
    }
    /**
     * This may be null; it only prefills et_phone in initView, and the click handlers read the
     * field text through their own local phone.
     */
    private val phone by lazy {
        intent.getStringExtra("phone")
    }


    override fun initClick() {
        tv_action.onClick {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }

            val code = et_code.text.toString()
            // Only the length is checked, so any six characters pass here.
            if (code.length != 6) {
                myToast("请输入6位验证码")
                return@onClick
            }

            val pwd = et_pwd.text.toString()
            // Binding hides et_pwd, so its password is not checked and next never uses it on that
            // path.
            if (type != TYPE_BIND) {
                if (pwd.length < 6) {
                    myToast("密码至少6位")
                    return@onClick
                }
            }

            val rejectPhone = et_reject_phone.text.toString()
            // The inviter phone is optional: an empty field skips location entirely, while a
            // filled but invalid one stops the submit.
            if (rejectPhone.isNotEmpty()) {
                if (!rejectPhone.isValidPhone()) {
                    myToast("邀请人手机号有误")
                    return@onClick
                }

                val rxPermission = RxPermissions(this@RegisterActivity)
                // If permission is already granted, the explanatory dialog is skipped and location
                // is fetched directly.
                if (rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    getLocation(phone, pwd, code, rejectPhone)
                } else {
                    val fragment = TipDialog().apply {
                        arguments = bundleOf(
                            "msg" to "我们将会为您赠送所在地区的优惠活动，需要获取您的位置信息，是否确认授权？",
                            "ok" to "授权并领取",
                            "cancel" to "不需要"
                        )
                    }.also {
                        it.setCallback(object : TipDialog.OnClickCallback {
                            override fun onOk() {
                                // Denying the permission still submits, just without location;
                                // either answer reaches next.
                                compositeDisposable.add(rxPermission
                                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                                    .subscribe { granted ->
                                        if (!granted) {
                                            next(phone, pwd, code, rejectPhone)
                                        } else {
                                            getLocation(phone, pwd, code, rejectPhone)
                                        }
                                    })

                            }

                            // Declining in the dialog submits without asking the system for
                            // permission.
                            override fun onCancel() {
                                next(phone, pwd, code, rejectPhone)
                            }
                        })
                    }
                    fragment.showAllowingStateLoss(supportFragmentManager, "register")
                }
            } else {
                next(phone, pwd, code, rejectPhone)
            }
        }

        cb_pwd_visible.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // This keeps the cursor at the end of the text after the transformation method
            // changes.
            et_pwd.setSelection(et_pwd.text.length)
        }

        tv_code.onClick {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@onClick
            }

            // The button stays disabled after success until the timer's onFinish, and after an
            // error it is re-enabled at once, so only one code request can be in flight.
            tv_code.isEnabled = false
            // binding requests its code with the register type
            HttpManager.getCode(phone, if (type == TYPE_BIND) TYPE_REGISTER else type)
                .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@RegisterActivity) {
                    override fun onSuccess(msg: String, data: Any?) {
                        // timer is lateinit and assigned in initView, so initView must run before
                        // this button can be tapped.
                        timer.start()
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        // On codes 700 and 600 the stored login is cleared and the user is sent to
                        // LoginActivity instead of seeing the error toast.
                        if (code == 700 || code == 600) {
                            tv_code.isEnabled = true
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            tv_code.isEnabled = true
                        }
                        dismissDialog()
                    }
                })
        }
    }

    fun getLocation(
        phone: String,
        pwd: String,
        code: String,
        rejectPhone: String?
    ) {
        // A latitude already stored in WeparkApplication is reused, so the location service is
        // started only when none is stored.
        if (WeparkApplication.lat != null) {
            next(phone, pwd, code, rejectPhone)
            return
        }

        showDialog("正在获取定位...")
        AMapKit.initLocation(this, AMapLocationListener { location ->
            WeparkApplication.lat = location.latitude
            WeparkApplication.lon = location.longitude
            // Province is stored for every fix, while the city fields depend on the adCode length
            // check below.
            WeparkApplication.province = location.province
            // adCode's first two characters plus "0000" give provinceCode and its first four plus
            // "00" give cityCode, so "440305" yields "440000" and "440300"; an adCode shorter than
            // four characters leaves both codes as they were.
            if ((location.adCode?.length ?: 0) >= 4) {
                WeparkApplication.provinceCode = location.adCode.substring(0, 2).plus("0000")
                WeparkApplication.cityName = location.city
                WeparkApplication.cityCode = location.adCode.substring(0, 4).plus("00")
            }

            dismissDialog()
            next(phone, pwd, code, rejectPhone)
        })
    }

    fun next(
        phone: String,
        pwd: String,
        code: String,
        rejectPhone: String?
    ) {
        // The button is re-enabled only in onError; on success the activity finishes.
        tv_action.isEnabled = false

        if (type == TYPE_BIND) {
            // An empty inviter phone is sent as null.
            HttpManager.bindPhone(
                phone, code, if (rejectPhone.isNullOrEmpty()) null else rejectPhone,
                openid, WeparkApplication.lat, WeparkApplication.lon
            ).defaultScheduler().subscribe(object :
                ResultDataSubscriber<JsonObject>(this@RegisterActivity) {
                override fun onSuccess(msg: String, data: JsonObject?) {
                    // The token from the response goes back to the calling activity, and it is
                    // null when data or the field is missing.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("token", data?.optString("token"))
                    })
                    myToast("绑定成功")
                    finish()
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        tv_action.isEnabled = true
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        tv_action.isEnabled = true
                    }
                    dismissDialog()
                }
            })
        } else {
            // The password is hashed with md5 before it is sent, and this call serves the
            // register, modify and forget types alike.
            HttpManager.register(
                type, phone, pwd.md5(), code,
                if (rejectPhone.isNullOrEmpty()) null else rejectPhone,
                if (type == TYPE_BIND) openid else null,
                WeparkApplication.lat, WeparkApplication.lon
            ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@RegisterActivity) {
                    override fun onSuccess(msg: String, data: Any?) {
                        // Every type except TYPE_REGISTER, including TYPE_FORGET, shows the
                        // password-changed message.
                        myToast(if (type == TYPE_REGISTER) "注册成功" else "密码修改成功")
                        finish()

                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            tv_action.isEnabled = true
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            tv_action.isEnabled = true
                        }
                        dismissDialog()
                    }
                })
        }
    }

    override fun initView() {
        useWhiteTitle()
        et_phone.setText(phone)
        // The when picks the title and also adjusts the views: binding hides the password inputs
        // and relabels the action, while registering shows the inviter field. The modify and
        // forget types leave the inviter field as the layout defines it.
        setTitle(
            when (type) {
                TYPE_MODIFY_PWD -> "修改密码"
                TYPE_FORGET -> "忘记密码"
                TYPE_BIND -> "绑定手机".also {
                    et_pwd.gone()
                    cb_pwd_visible.gone()
                    et_reject_phone.visible()
                    tv_action.text = "确认绑定"
                }
                else -> "注册".also {
                    et_reject_phone.visible()
                }
            }
        )

        // The timer runs 60000 ms with 1000 ms ticks, and each tick shows whole seconds left, so
        // 59500 ms displays as "59s".
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true
                tv_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_code.text = "${millisUntilFinished / 1000}s"
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating tv_code after the activity is destroyed.
        timer.cancel()
    }

    override fun setContentView() = R.layout.activity_register

    /**
     * This is assigned in initView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timer: CountDownTimer
}
