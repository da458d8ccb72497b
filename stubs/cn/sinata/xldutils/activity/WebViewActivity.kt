// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.sinata.xldutils.R

/**
 * Shows the "url" extra in a WebView: an http(s) address is loaded, any other text is shown as
 * HTML. The title bar shows the "title" extra. The layout (xld_activity_webview) also holds a
 * hidden head (tv_title, tv_time) and two hidden bottom bars for subclasses.
 */
open class WebViewActivity : BaseActivity() {

    protected val webView: WebView by lazy { findViewById<WebView>(R.id.xld_web_view) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xld_activity_webview)
        title = intent.getStringExtra("title") ?: ""
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url") ?: ""
        if (url.startsWith("http")) {
            webView.loadUrl(url)
        } else {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
