/*
 * Bottom sheet that shows an agreement or notice in a WebView, with a title chosen by a type code.
 * Callers go through show, which packs the content and type into the arguments. initView reads
 * them lazily, picks the title and passes the content to initWebView. Content beginning with
 * "http" is loaded as a page. Anything else is wrapped in a small HTML page with viewport and
 * width styles and loaded as markup.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_bottom_rule.*

class LoginRuleDialog : BaseDialogFragment() {
    companion object {
        //用户协议
        const val TYPE_USER = 1

        //隐私协议
        const val TYPE_PRIVACY = 2

        //运动安全告知书
        const val TYPE_SAFE = 3

        //优惠券适用门店
        const val TYPE_COUPON_USAGE = 4

        //优惠券适用城市
        const val TYPE_COUPON_CITY = 5

        /**
         * TYPE_VIP and TYPE_SAFE have no branch in the title switch, so both take the else title.
         */
        const val TYPE_VIP = 7

        /**
         * Keeps content and type in the arguments so they survive the fragment being recreated.
         */
        fun show(fm: FragmentManager, content: String, type: Int) {
            val fragment = LoginRuleDialog().apply {
                arguments = bundleOf(
                    "content" to content,
                    "type" to type
                )
            }
            fragment.showAllowingStateLoss(fm, "rule")
        }
    }

    override fun setContentView() = R.layout.dialog_bottom_rule

    // This is null when there are no arguments and 0 when the key is missing, and either value
    // falls to the else title.
    private val type by lazy { arguments?.getInt("type") }
    private val content by lazy { arguments?.getString("content") ?: "" }
    override fun setGravity() = Gravity.BOTTOM
    override fun initView() {
        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // For example, type 4 gives "可用门店", and 3, 7 or any unknown value gives "运动安全告知书".
        tv_title.text = when (type) {
            TYPE_USER -> "用户协议"
            TYPE_PRIVACY -> "隐私协议"
            TYPE_COUPON_USAGE -> "可用门店"
            TYPE_COUPON_CITY -> "可用城市"
            else -> "运动安全告知书"
        }
        initWebView(webView, content)
    }

    private fun initWebView(webView: WebView, url: String) {
        val settings: WebSettings = webView.getSettings()
        settings.setDefaultTextEncodingName("utf-8")
        settings.setLoadWithOverviewMode(true) //缩小内容以适应屏幕宽度
        settings.setBuiltInZoomControls(true) //设置是否显示放大缩小
        settings.setUseWideViewPort(false)
        settings.setSupportZoom(false) //设置是否支持变焦
        settings.supportMultipleWindows()
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) //缓存模式如下：
        //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        settings.setAllowFileAccess(true) //设置可以访问文件
        settings.setNeedInitialFocus(true) //当webview调用requestFocus时为webview设置节点
        settings.setJavaScriptCanOpenWindowsAutomatically(true) //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true) //支持自动加载图片
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)

        // Scrollbars stay visible and overlay the content edge instead of fading out.
        webView.isScrollContainer = false
        webView.setScrollbarFadingEnabled(false)
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        // Any string beginning with http, including https, is treated as a URL.
        if (url.startsWith("http")) {
            webView.loadUrl(url)
        } else {
            // The styles cap images and the body at the screen width so rich text does not scroll
            // sideways.
            webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                    "<style>img{max-width:100% !important;height:auto !important;}" +
                    "</style><style>body{max-width:100% !important;}</style></head><body>$url",
                "text/html",
                "utf-8",
                null)
        }

    }

}
