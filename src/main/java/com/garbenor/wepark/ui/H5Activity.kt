/*
 * Shows web content in a WebViewActivity with a white title bar and optional title and time
 * headers, then adds one of two bottom action bars chosen from intent extras. When the "title"
 * extra equals 注销账号, a confirm button stays locked through a five-second countdown and then opens
 * a TipDialog whose OK calls HttpManager.cancellation(); on success, or on error codes 600 or 700,
 * the stored token is cleared, the application's exit() runs and LoginActivity is started. When
 * "mustRead" is set instead, the title-bar back view is hidden and the back key is ignored, so the
 * page can only be left through its two bottom buttons, and only the OK button reports RESULT_OK
 * to the caller.
 */
package com.garbenor.wepark.ui

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.WebViewActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class H5Activity : WebViewActivity() {
    private val tvTitle by lazy { findViewById<TextView>(cn.sinata.xldutils.R.id.tv_title) }
    private val tvTime by lazy { findViewById<TextView>(cn.sinata.xldutils.R.id.tv_time) }
    private val clBottom by lazy { findViewById<View>(R.id.cl_bottom) }
    private val tvCancel by lazy { findViewById<TextView>(R.id.tv_cancel) }
    private val tvOk by lazy { findViewById<TextView>(R.id.tv_ok) }

    private val clBottom1 by lazy { findViewById<View>(R.id.cl_bottom_1) }
    private val tvCancel1 by lazy { findViewById<TextView>(R.id.tv_cancel_1) }
    private val tvOk1 by lazy { findViewById<TextView>(R.id.tv_ok_1) }

    /**
     * Created only on the deregistration branch and stays null on every other page.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set from the "mustRead" extra in onCreate and read by onBackPressed.
     */
    private var mustRead: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.setTitleColor(R.color.white)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        UltimateBar.with(this).statusDark(true).create().immersionBar()
        // A missing extra becomes an empty string, so each header below stays hidden unless the
        // caller passes a non-empty value.
        val realTitle = intent.getStringExtra("realTitle") ?: ""
        val time = intent.getStringExtra("time") ?: ""
        if (realTitle.isNotEmpty()) {
            tvTitle.visible()
            tvTitle.text = realTitle
        }
        if (time.isNotEmpty()){
            tvTime.visible()
            // Only the first 16 characters of the time extra are shown, so the caller must pass at
            // least that many or substring throws.
            tvTime.text = time.substring(0, 16)
        }
        //注销入口
        val title = intent.getStringExtra("title") ?: ""
        mustRead = intent.getBooleanExtra("mustRead", false)
        // This branch is checked before mustRead, so it wins when both apply, yet mustRead still
        // blocks the back key on this page.
        if (title == "注销账号") {
            clBottom.visible()
            tvCancel.setOnClickListener { finish() }
            tvOk.setOnClickListener {
                TipDialog().apply {
                    arguments = bundleOf("msg" to "确认注销当前账号吗？")
                    setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            HttpManager.cancellation().defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<Any>(this@H5Activity) {
                                    override fun onSuccess(msg: String, data: Any?) {
                                        this@H5Activity.myToast("注销成功")
                                        // On success only the token is removed, while the error
                                        // path below also removes userId.
                                        SPUtils.instance().remove("token").apply()
                                        (application as WeparkApplication).exit()
                                        startActivity<LoginActivity>()

                                        dismissDialog()
                                    }

                                    override fun isShowToast() = true
                                    override fun onError(code: Int, msg: String) {
                                        // Codes 600 and 700 clear the token and userId, exit the
                                        // application and open LoginActivity; any other code falls
                                        // back to the subscriber's default handling.
                                        if (code == 600 || code == 700) {
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        } else super.onError(code, msg)
                                        dismissDialog()
                                    }
                                })
                        }

                        override fun onCancel() {

                        }
                    })
                }.showAllowingStateLoss(supportFragmentManager, "unregister")
            }
            // The button starts disabled, with the disabled background, so the dialog cannot open
            // until the timer's onFinish enables it again.
            tvOk.isEnabled = false
            tvOk.setBackgroundResource(R.drawable.bg_btn_disable)
            timer = object : CountDownTimer(5000, 1000) {
                override fun onFinish() {
                    tvOk.isEnabled = true
                    tvOk.text = "确认"
                    tvOk.setBackgroundResource(R.drawable.bg_btn_enable)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // The seconds shown are rounded up: a first tick at about 4998 ms gives 4998 /
                    // 1000 + 1 = 5, so the label counts 5, 4, 3, 2, 1 before onFinish sets the
                    // plain text.
                    tvOk.text = "确认(${millisUntilFinished / 1000 + 1})"
                }
            }
            timer?.start()
        } else if (mustRead) {
            clBottom1.visible()
            titleBar.leftView.gone()
            tvCancel1.setBackgroundResource(R.drawable.bg_btn_disable)
            tvOk1.setBackgroundResource(R.drawable.bg_btn_enable)
            tvCancel1.setOnClickListener { finish() }
            tvOk1.setOnClickListener {
                // RESULT_OK is set only here; the cancel button finishes without setting any
                // result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // While mustRead is true the back key does nothing.
        if (mustRead) return
        super.onBackPressed()
    }
}
