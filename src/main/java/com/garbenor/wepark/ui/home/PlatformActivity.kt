/*
 * Fetches a home-module entry by the id passed in the intent and shows its HTML content in a
 * WebView, with an optional image button. initView sets up the WebView and its clients before
 * calling getData, so every page loaded later already shows and hides the loading dialog. On
 * success getData sets the title, stores the module's model value as name, shows the button when
 * its conditions hold, and loads the content inside a header that sets the viewport and scales
 * images. On codes 700 and 600 its error handler clears the login.
 */
package com.garbenor.wepark.ui.home

import android.graphics.Bitmap
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class PlatformActivity :TransparentStatusBarActivity() {
    /**
     * Read lazily, once; a missing extra becomes an empty string, which is still sent with the
     * request.
     */
    private val menuId by lazy {
        intent.getStringExtra("id")?:""
    }

    override fun setContentView(): Int {
        return R.layout.activity_platform
    }

    override fun initView() {
        // JavaScript, script-opened windows and DOM storage are turned on so the loaded content
        // can run scripts and use local storage.
        findViewById<WebView>(R.id.webView).settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                dismissDialog()
            }

            // Each page start shows the loading dialog and each finish dismisses it, so links
            // followed inside the WebView get the same indicator.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showDialog()
            }

            // Every non-empty URL loads in this same WebView instead of an outside app. Returning
            // true marks the request as handled, so an empty URL is simply dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (!TextUtils.isEmpty(url)) {
                    findViewById<WebView>(R.id.webView).loadUrl(url?:"")
                }
                return true
            }
        }
        getData()
    }

    private fun getData() {
        HttpManager.getHomeModule(menuId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        (data as? Banner)?.run {
                            this@PlatformActivity.setTitle(title)
                            // name is resolved on the Banner receiver and takes the model value
                            // before the button check reads it.
                            name = model
                            // The button shows only when buttonImage is non-empty and name is
                            // non-empty and not equal to 不跳转; otherwise it keeps its layout state.
                            if (buttonImage?.isNotEmpty() == true)
                                if (name?.isNotEmpty() == true && name != "不跳转") {
                                    val ivBtn = findViewById<SimpleDraweeView>(R.id.iv_btn)
                                    ivBtn.visible()
                                    ivBtn.setImageURI(buttonImage)
                                    ivBtn.setOnClickListener { jumpPage(this@PlatformActivity) }
                                }
                            // The base URL is null. The injected styles limit images and the body
                            // to the screen width, and the content follows the opening body tag.
                            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,
                                    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>$content", "text/html", "utf-8", null)
                        }
                        // Runs even when the payload is not a Banner, so the dialog never stays
                        // open after a successful response.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // 700 / 600: login no longer valid, clear it and go back to login
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            AnkoInternals.internalStartActivity(this@PlatformActivity, LoginActivity::class.java, emptyArray())
                        } else {
                            super.onError(code, msg)
                        }
                        // Dismissed after both error branches, including after the login screen is
                        // started.
                        dismissDialog()
                    }
                })
    }


    override fun initClick() {
    }

}
