package com.garbenor.wepark.ui.login

import android.os.CountDownTimer
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.UserInfo
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.extention.clickDelay
import io.reactivex.Flowable
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

/**
 * Logs in with an SMS code or with a password; tv_switch swaps the two modes. On success the
 * token is stored, the user's id is fetched with it, and MainActivity opens.
 */
class LoginActivity : TransparentStatusBarActivity() {

    companion object {
        /** The SMS code type the server issues for logging in (2 registers, 4 resets). */
        const val TYPE_LOGIN = 1
    }

    /** True while the SMS code form is shown, false for the password form. */
    private var byCode = true

    /**
     * The timer is created in initView, so onDestroy checks that it is initialized before
     * cancelling it.
     */
    private lateinit var timer: CountDownTimer

    override fun setContentView() = R.layout.activity_login

    override fun initView() {
        setTitle("登录")
        // The code form is shown first, matching the starting value of byCode.
        showMode()
        // 60 s, one tick a second, like RegisterActivity.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_get_code.isEnabled = true
                tv_get_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // For example, 59500 ms left shows "59s".
                tv_get_code.text = "${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun initClick() {
        tv_switch.clickDelay {
            byCode = !byCode
            showMode()
        }
        tv_get_code.clickDelay {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@clickDelay
            }
            // Off until the countdown ends or the request fails.
            tv_get_code.isEnabled = false
            HttpManager.getCode(phone, TYPE_LOGIN).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        myToast("验证码已发送")
                        // The countdown starts only on success, so the button stays off until
                        // onFinish turns it back on.
                        timer.start()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        tv_get_code.isEnabled = true
                        dismissDialog()
                    }
                })
        }
        tv_login.clickDelay {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@clickDelay
            }
            val request: Flowable<ResultData<String>>
            if (byCode) {
                val code = et_code.text.toString()
                if (code.isEmpty()) {
                    myToast("请输入验证码")
                    return@clickDelay
                }
                request = HttpManager.captchaLogin(code, phone)
            } else {
                val password = et_password.text.toString()
                if (password.isEmpty()) {
                    myToast("请输入密码")
                    return@clickDelay
                }
                // The server keeps the md5, as RegisterActivity sends it.
                request = HttpManager.userLogin(password.md5(), phone)
            }
            // Both modes share the same handling, because each returns the token as its data.
            login(request)
        }
        tv_register.clickDelay {
            // The typed phone is handed over so the form can start with it.
            startActivity<RegisterActivity>("type" to RegisterActivity.TYPE_REGISTER, "phone" to et_phone.text.toString())
        }
        tv_forget.clickDelay {
            startActivity<RegisterActivity>("type" to RegisterActivity.TYPE_FORGET, "phone" to et_phone.text.toString())
        }
    }

    private fun showMode() {
        if (byCode) {
            ll_code.visible()
            et_password.gone()
            tv_switch.text = "密码登录"
        } else {
            ll_code.gone()
            et_password.visible()
            tv_switch.text = "验证码登录"
        }
    }

    /**
     * Sends the login; the data is the token. Errors stay on this screen as toasts.
     */
    private fun login(request: Flowable<ResultData<String>>) {
        // The button stays off until the login or loadUser fails. On success the screen closes.
        tv_login.isEnabled = false
        request.defaultScheduler().subscribe(object : ResultDataSubscriber<String>(this) {
            override fun onSuccess(msg: String?, data: String?) {
                if (data.isNullOrEmpty()) {
                    // An empty token counts as a failure, so the button is turned back on and the
                    // dialog closes.
                    onError(-1, "登录失败")
                    return
                }
                SPUtils.instance().put("token", data).apply()
                loadUser()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                tv_login.isEnabled = true
                dismissDialog()
            }
        })
    }

    /**
     * The token is stored by now, so this request is authorised; it gives the userId to keep.
     */
    private fun loadUser() {
        HttpManager.userDetails().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                override fun onSuccess(msg: String?, data: UserInfo?) {
                    // A null user stores an empty userId, but MainActivity still opens.
                    SPUtils.instance().put("userId", data?.userId ?: "").apply()
                    dismissDialog()
                    startActivity<MainActivity>()
                    finish()
                }

                override fun onError(code: Int, msg: String) {
                    // Without the user the login is not complete, so the token goes again.
                    SPUtils.instance().remove("token").apply()
                    super.onError(code, msg)
                    tv_login.isEnabled = true
                    dismissDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity can be destroyed before initView has created the timer.
        if (::timer.isInitialized) timer.cancel()
    }
}
