/*
 * Shows the details of one redeemed item, fetched by the id passed in the launching intent.
 * initView connects the banner to an adapter backed by bannerImg, sets up the WebView and then
 * calls getData. getData's success callback fills bannerImg, the text views and the WebView, and
 * shows or hides sections by use state and goods type. The loaded ExchangeDetail is kept in
 * exchangeDetail so the shop click can read it. Error codes 700 and 600 clear the stored login and
 * open LoginActivity.
 */
package com.garbenor.wepark.ui.welfare

import android.annotation.SuppressLint
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.LoginRuleDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.ExchangeDetail
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_exchange_detail.*
import org.jetbrains.anko.startActivity

class ExchangeDetailActivity: TransparentStatusBarActivity(){
    /**
     * A missing "id" extra gives an empty id, which is still sent to redemptionDetails.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    /**
     * Null until getData succeeds; the shop click in initClick reads belongs from it.
     */
    var exchangeDetail: ExchangeDetail?=null
    /**
     * The adapter wraps this same list instance, so getData appends to it and then notifies the
     * adapter.
     */
    val bannerImg = ArrayList<Banner>()
    private val bannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }
    override fun setContentView(): Int {
        return R.layout.activity_exchange_detail
    }

    override fun initView() {
        banner.setAdapter(bannerAdapter)
        banner.setIndicator(CircleIndicator(this))
        //设置webview属性
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.defaultTextEncodingName = "utf-8" //设置字符编码
        settings.domStorageEnabled = true
        webView.webChromeClient = object: WebChromeClient() {

        }
        webView.webViewClient = object: WebViewClient() {

        }
        // Runs after the banner adapter and WebView are set up, because the success callback
        // writes into both.
        getData()
    }

    @SuppressLint("SetTextI18n")
    private fun getData() {
        HttpManager.redemptionDetails(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@ExchangeDetailActivity) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        (data as ExchangeDetail?).let {
                            exchangeDetail = it
                            it?.apply {
                                // Appends rather than replaces, and a null pics list adds nothing.
                                bannerImg.addAll(
                                        pics?.map { Banner(url = it) }
                                                ?: ArrayList()
                                )
                                bannerAdapter.notifyDataSetChanged()
                                banner.setCurrentItem(1)
                                tv_name.text = goodName
                                // exchangeType picks the price text. 2 gives points plus cash, so
                                // integral 100 and cash 5 give "100积分+¥5". 3 gives cash only, and
                                // any other value gives points only.
                                tv_price.text = if (this.exchangeType == 2) {
                                    "${this.integral}积分+¥${this.cash}"
                                } else if (this.exchangeType == 3) {
                                    "¥${this.cash}"
                                } else {
                                    "${this.integral}积分"
                                }
                                tv_deadline.text = "${startTime}至${endTime}"

                                tv_order_time.text = orderTime

                                // The fixed head limits image and body width to the screen.
                                // contents is appended after the opening body tag with no closing
                                // tags, and the base URL is null.
                                webView.loadDataWithBaseURL(
                                    null,
                                    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>" + contents,
                                    "text/html",
                                    "utf-8",
                                    null
                                )

                                // useType 1 shows the used marker with the write-off time and shop
                                // name. Any other value hides the marker and shows the target-shop
                                // block instead.
                                if (useType == 1) {
                                    visible(iv_used)
                                    visible(ll_used)
                                    tv_use_time.text = this.writeOffTime
                                    tv_use_shop.text = this.writeOffName
                                } else {
                                    gone(iv_used)
                                    visible(ll_target_shop)
                                }
                                // goodType 2 shows class hours and hides the deadline. goodType 3
                                // shows the card type, mapping cardType 1 to 4 onto the day,
                                // month, quarter and year labels and anything else to blank. Other
                                // goods types change nothing here.
                                when (goodType) {
                                    2 -> {
                                        //单节课
                                        visible(rl_classhour)
                                        mtvClassHour.text="${classHours}课时"
                                        gone(tv_deadline)
                                        gone(tv_1)
                                    }
                                    3 -> {
                                        //门票
                                        visible(rl_type)
                                        mtvFeeType.text= when(cardType){
                                            1 -> "日卡"
                                            2-> "月卡"
                                            3 -> "季卡"
                                            4 -> "年卡"
                                            else -> ""
                                        }
                                    }
                                }
                            }
                        }
                        dismissDialog()
                    }

                    // Codes 700 and 600 remove the saved token and userId, exit through the
                    // application and open LoginActivity. Every other code goes to the default
                    // handling. The dialog is dismissed on both paths.
                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {
                                SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }
                })
    }

    override fun initClick() {
        tv_shop.clickDelay {
            // If the request has not yet succeeded, exchangeDetail is null and an empty string is
            // passed.
            LoginRuleDialog.show(supportFragmentManager, exchangeDetail?.belongs
                    ?: "", 4)
        }

    }
}
