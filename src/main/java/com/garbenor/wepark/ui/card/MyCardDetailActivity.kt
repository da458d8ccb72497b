/*
 * Shows the detail of one card. The card id from the launching intent is sent to
 * HttpManager.myHuiminCardDetail. On success the response fills the name texts, a colored validity
 * line, a QR code bitmap and an HTML introduction in the WebView. initView hides the title bar and
 * sets up the WebView before it requests data, so the WebView is ready when the success callback
 * writes into it. Both the back arrow and the system back key reopen MyCardActivity and close this
 * screen.
 */
package com.garbenor.wepark.ui.card

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.MyCardDetail
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.getQRcodeImg
import kotlinx.android.synthetic.main.activity_my_card_detail.*
import org.jetbrains.anko.startActivity

class MyCardDetailActivity: TransparentStatusBarActivity() {
    /**
     * Read once, on first use. A missing "id" extra becomes an empty string, and that empty string
     * is still sent with the request.
     */
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }
    override fun initClick() {
        iv_back.setOnClickListener {
            startActivity<MyCardActivity>()
            finish()
        }
        // Unlike the back arrow, this opens MyCardActivity without finishing, so this screen stays
        // in the back stack beneath it.
        tv_change.setOnClickListener { startActivity<MyCardActivity>() }
    }

    override fun initView() {
        titleBar.gone()
        initWebView()
        getData()
    }

    private fun initWebView(){

        webView.run {
            settings.run {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                defaultTextEncodingName = "utf-8"
                domStorageEnabled = true
            }
            // A WebViewClient is set so that pages load inside this WebView and are not handed to
            // an outside browser.
            webChromeClient = object : WebChromeClient(){}
            webViewClient = object : WebViewClient(){

            }
        }
    }

    private fun getData(){
        HttpManager.myHuiminCardDetail(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<MyCardDetail>(this@MyCardDetailActivity){
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: MyCardDetail?) {
                        val myCardDetail = data
                        // Only the first student's name is shown. An empty or missing list leaves
                        // the text null.
                        tv_name.text = myCardDetail?.studentList?.firstOrNull()?.name
                        tv_name_1.text = "${myCardDetail?.studentName}的玩渼惠民卡入场二维码"
                        val s = "该卡有效期至 ${myCardDetail?.endTime}"
                        // The range passed is 6 to s.length. The text before the date is six
                        // characters long, so the span covers the space and the end date.
                        tv_time.text = SpanBuilder(s).color(this@MyCardDetailActivity, 6, s.length, R.color.colorPrimary).build()
                        ivqr.setImageBitmap(getQRcodeImg(this@MyCardDetailActivity, myCardDetail?.qrCode))
                        // The introduction HTML is added after a head whose styles cap images and
                        // the body at the view's width, so wide content scales down instead of
                        // scrolling sideways.
                        webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                                "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                                "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                                "<style>body{max-width:100% !important;}</style></head><body>" +
                                myCardDetail?.introduce, "text/html", "utf-8", null)
                        // The loading dialog is dismissed on both the success path and the error
                        // path.
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {
                                // Codes 600 and 700 are handled as an ended session: token and
                                // userId are removed, the app exits and the login screen opens.
                                // Any other code goes to the inherited handling.
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * The system back key mirrors the back arrow: it reopens MyCardActivity and then finishes this
     * screen.
     */
    override fun onBackPressed() {
        startActivity<MyCardActivity>()
        finish()
    }
    override fun setContentView() = R.layout.activity_my_card_detail
}
