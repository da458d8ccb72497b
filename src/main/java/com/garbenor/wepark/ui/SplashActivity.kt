/*
 * Runs the full-screen launch screen: it requests a splash image from the server, gates SDK
 * start-up on the user's privacy agreement, logs the app's signing-certificate modulus and, after
 * a two-second delay, opens MainActivity or LoginActivity depending on whether a token is stored.
 * If the "isAgree" preference is already true, the map SDK privacy flags are set and startNext
 * runs at once. Otherwise a RuleDialog is shown and startNext runs only from its OK callback.
 * startNext calls initSdk before it starts the timer, so the timed navigation always follows SDK
 * initialisation.
 */
package com.garbenor.wepark.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Window
import android.view.WindowManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.amap.api.maps.MapsInitializer
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.RuleDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.login.LoginActivity
import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        //隐藏标题栏
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 定义全屏参数
        val flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // 设置当前Activity为全屏显示
        window.setFlags(flag, flag);
        // The window feature and flags are set before super.onCreate and setContentView, because
        // requestFeature throws once content has been added.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The image request starts before the privacy check and does not wait for the user to
        // agree.
        getImg()

        //更新隐私政策状态
        if (SPUtils.instance().getBoolean("isAgree")) {
            // With agreement already stored, both map privacy flags are set and no dialog is
            // shown.
            MapsInitializer.updatePrivacyShow(this, true, true)
            MapsInitializer.updatePrivacyAgree(this@SplashActivity, true)
            startNext()
        } else {
            RuleDialog().apply {
                setCallback(object : RuleDialog.OnClickCallback {
                    override fun onOk() {
                        MapsInitializer.updatePrivacyAgree(this@SplashActivity, true)
                        startNext()
                    }
                })
                show(supportFragmentManager, "rule")
            }
            // The show flag is set right after the dialog appears, while agreement is recorded
            // only in onOk; no decline path is handled here.
            MapsInitializer.updatePrivacyShow(this, true, true)
        }

        getSignInfo(this)
    }

    private fun getImg() {
        val map = HashMap<String, Any>()
        // position 7 is sent as the only parameter, and the returned string is used as the image
        // URI, with null mapped to an empty URI.
        map["position"] = 7
        HttpManager.queryString("other/base/systemImg/querySystemImg", map)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<String>(this) {
                override fun onSuccess(msg: String, data: String?) {
                    findViewById<SimpleDraweeView>(R.id.iv_img).setImageURI(data ?: "")
                    dismissDialog()
                }

                override fun isShowToast() = true

                override fun onError(code: Int, msg: String) {
                    // Codes 600 and 700 clear the token and userId and open LoginActivity, even
                    // while the splash timer may still be pending.
                    if (code == 600 || code == 700) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

    /**
     * Reads the signatures of the fixed package name rather than mContext's own, parses the first
     * one and lowercases it; any exception leaves sign empty, and the result is only logged under
     * the tag "mmp".
     */
    protected fun getSignInfo(mContext: Context) {
        var sign = ""
        try {
            val info = mContext.packageManager.getPackageInfo(
                "com.garbenor.wepark",
                PackageManager.GET_SIGNATURES
            )
            val signs = info.signatures
            sign = parseSignature(signs[0].toByteArray())
            sign = sign.lowercase(Locale.getDefault())

        } catch (e: Exception) {
        }
        Log.e("mmp", "公钥：" + sign)
    }

    protected fun parseSignature(signature: ByteArray): String {
        try {
            val cf = CertificateFactory.getInstance("X.509")
            // publicKey.toString() is parsed as text, so the result depends on the provider's
            // formatting of the key.
            val c = cf.generateCertificate(ByteArrayInputStream(signature)) as X509Certificate
            val s = subString(c.publicKey.toString())
            val stringTmp = s.replace(",", "").lowercase(Locale.getDefault())
            val m_start_index = stringTmp.indexOf("modulus")
            val e_start_index = stringTmp.indexOf("publicexponent")
            val lenght = "modulus=".length

            // Returns the text between "modulus=" and "publicexponent": for example
            // "modulus=ab12,publicexponent=10001" becomes "ab12". A missing marker makes substring
            // throw, which only getSignInfo's catch handles.
            return stringTmp.substring(m_start_index + lenght, e_start_index)
        } catch (e: CertificateException) {
            return ""
        }
    }

    fun subString(sub: String): String {
        // Because of the \s* branch, every run of whitespace matches and is removed, so the tab,
        // return and newline branches add nothing.
        val p = Pattern.compile("\\s*|\t|\r|\n")
        val m = p.matcher(sub)
        return m.replaceAll("")
    }


    private fun startNext() {
        (application as WeparkApplication).initSdk()
        gotoMainOrLogin()
    }

    private fun gotoMainOrLogin() {
        // Neither tick is used; the 2000 ms timer only serves as a delay before onFinish.
        object : CountDownTimer(2000, 500) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // The route depends only on whether a stored token is non-empty, and finish()
                // afterwards removes the splash screen from the back stack.
                if (SPUtils.instance().getString("token").isEmpty()) startActivity<LoginActivity>()
                else{
                    startActivity<MainActivity>()
                }
                finish()
            }
        }.start()
    }
}
