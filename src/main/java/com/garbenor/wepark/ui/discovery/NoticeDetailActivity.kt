/*
 * Shows the full text of one notice or one question entry. The id and type are read lazily from
 * the launching intent. initView sets up the WebView and then calls getData, which fetches the
 * entry and fills the title, the time and the HTML body. The type decides which fields of Notice
 * are shown. Error codes 700 and 600 clear the stored login and open LoginActivity; other codes
 * fall back to the default error handling.
 */
package com.garbenor.wepark.ui.discovery

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Notice
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_notice_detail.*
import org.jetbrains.anko.startActivity

class NoticeDetailActivity : TransparentStatusBarActivity() {
    /**
     * A missing "id" extra becomes an empty string, which is still sent to noticeDetail.
     */
    private val id by lazy { intent.getStringExtra("id")?:""}
    /**
     * Falls back to TYPE_NOTICE when there is no "type" extra; NoticeFragment passes only "id", so
     * entries opened from its list load as notices.
     */
    private val type by lazy { intent.getIntExtra("type", TYPE_NOTICE)}

    companion object {
        const val TYPE_NOTICE = 1
        const val TYPE_QUESTION = 2
    }

    override fun initView() {
        // Only the question type changes the title; the notice type keeps the default one.
        if (type == TYPE_QUESTION){
            setTitle("常见问题")
        }
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        // The empty clients keep links followed inside this WebView instead of handing them to
        // another app.
        webView.webChromeClient = object : WebChromeClient() {

        }
        webView.webViewClient = object : WebViewClient() {
        }
        // Called last, so the content loads into a WebView that is already configured.
        getData()
    }

    private fun getData(){
        HttpManager.noticeDetail(id,type)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Notice>(this) {
                override fun onSuccess(msg: String?, data: Notice?) {
                    data?.apply {
                        // Every type other than TYPE_NOTICE, not just TYPE_QUESTION, takes the
                        // ques fields.
                        val contents = if(type == TYPE_NOTICE){
                            tv_title.text = noticeTitle
                            tv_time.text = noticeTime
                            noticeContents
                        } else {
                            tv_title.text = quesTitle
                            tv_time.text = quesTime
                            quesContents
                        }

                        // The prepended head fixes the viewport to the device width and caps
                        // images and body at 100% width, so wide content fits the screen.
                        webView.loadDataWithBaseURL(
                            null,
                            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>" + contents,
                            "text/html",
                            "utf-8",
                            null
                        )
                    }
                    // Also runs when data is null, which leaves the title, time and WebView empty.
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    when (code) {
                        // session expired: clear the login and go back to the login screen
                        700, 600 -> {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> {
                            super.onError(code, msg)
                        }
                    }

                    dismissDialog()
                }
            })
    }

    override fun setContentView(): Int = R.layout.activity_notice_detail


    override fun initClick() {
    }
}
