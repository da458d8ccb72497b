/*
 * Shows the detail screen for one match. On creation it sets up the white title bar, the
 * transparent status bar and the banner, then fetches the record for the "id" extra and fills the
 * views from the response. The fetched record is kept in `match`, which the action button reads
 * later to open JoinWCActivity, so taps do nothing until a request has succeeded. On success the
 * code works out the closing state, the shop list, the banner images, the fee lines and an HTML
 * body. On error codes 700 and 600 it clears the stored login and opens LoginActivity.
 */
package com.garbenor.wepark.ui.worldcup

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.core.os.bundleOf

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible

import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_world_cup_detail.*

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class WorldCupDetailActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the extra is missing. It is read once, on first use in
     * getDetail.
     */
    private val id: String by lazy {
        intent.getStringExtra("id") ?: ""
    }
    /**
     * Stays null until onSuccess assigns it. It is assigned even when the response data is null,
     * so the action button stays inert in that case.
     */
    var match: WorldCupBean? = null
    /**
     * Backing list passed to the adapter. It is filled in place, so the adapter sees new items
     * once notifyDataSetChanged is called.
     */
    private val bannerImg = ArrayList<Banner>()
    private val bannerAdapter by lazy {
        HomeBannerAdapter(bannerImg,this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_world_cup_detail)
        initView()
        initClick()
    }

    fun initClick(){
        tv_action.setOnClickListener {
            // Guards against taps that arrive before the detail has loaded.
            if(match!=null){
                startActivity<JoinWCActivity>("match" to  match)

            }
        }
    }
    fun initView() {
        titleBar.titleView.text=title
        titleBar.titleView.textColorResource = R.color.white
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white,0,0,0)
        UltimateBar.with(this).statusDark(false).create().transparentBar() //透明状态栏
        // The adapter is attached before getDetail runs, so the response only has to fill
        // bannerImg and notify.
        banner.setAdapter(bannerAdapter)
        getDetail()
    }

    private fun getDetail() {
        HttpManager.getWorldCupInfo(id).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<WorldCupBean?>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(msg: String?, data: WorldCupBean?) {
                        match = data
                        data?.let { match ->
                            if(match.registrationClosingTime.isNullOrEmpty()){
                                match.registrationClosingTime = match.endTime
                            }

                            // The closing time is parsed with the pattern "yyyy-MM-dd HH:mm". A
                            // closing time one minute in the past gives a positive difference, so
                            // the button is relabelled, disabled and greyed.
                            if (System.currentTimeMillis() - parserTime(match.registrationClosingTime, "yyyy-MM-dd HH:mm") > 0) {
                                tv_action.text = "报名已截止"
                                tv_action.isEnabled = false
                                tv_action.backgroundColorResource = R.color.disableColor
                            }

                            val shops = match.storeInfos

                            shops?.let {
                                val buffer = StringBuffer()
                                // Every name except the last gets a trailing comma, so the names
                                // A, B and C become "A,B,C".
                                for (i in 0 until shops.size) {
                                    if (i == shops.size - 1) {
                                        buffer.append(shops[i].name)
                                    } else {
                                        buffer.append(shops[i].name + ",")
                                    }
                                }
                                tv_shops.text = buffer

                                // The length counts the commas too. For example, three
                                // seven-character names give 23 characters, which shows the "more"
                                // link and opens the dialog with the full list.
                                if (buffer.length > 20) {
                                    mtvcheckmore.visible()
                                    mtvcheckmore.clickDelay {
                                        CheckShopsDialog().apply {
                                            arguments = bundleOf("shopinfo" to buffer.toString(), "type" to 4)
                                        }.showAllowingStateLoss(supportFragmentManager, "checkshops")
                                    }
                                } else {
                                    mtvcheckmore.gone()
                                }
                            }

                            // Each comma-separated piece of infoImg becomes one Banner. addAll
                            // appends without clearing, and getDetail is only called once, from
                            // initView.
                            val list = match.infoImg.split(",").map { Banner(url = it) }
                            bannerImg.addAll(list)
                            bannerAdapter.notifyDataSetChanged()
                            banner.setCurrentItem(1)
                            tv_name.text = match.name
                            tv_hot.text = match.heat.toString()
                            tv_deadline.text = match.registrationClosingTime
                            tv_start_time.text = match.startTime
                            tv_end_time.text = match.endTime
                            tv_age.text = "${match.age}岁"
                            tv_sex.text = match.joinSex
                            tv_city.text = match.province + "|" + match.city
                            tv_play_address.text = match.address

                            // A fee line is shown only when the value is present and parses to a
                            // non-zero number. For cash "20" the text is "支付：¥20/人": characters 0
                            // to 2 are grey and "¥20/人" is bold.
                            if (match.cash != null && match.cash!!.toDouble() != 0.0) {
                                val text = String.format("支付：¥%s/人", match.cash)
                                tv_price.text = SpanBuilder(text)
                                        .color(this@WorldCupDetailActivity, 0, 3, R.color.textColor66)
                                        .bold(3, text.length)
                                        .build()
                                tv_price.visible()
                            }

                            if (match.paiCoin != null && match.paiCoin!!.toDouble() != 0.0) {
                                // Here the prefix "玩湃币：" is four characters long, which is why the
                                // colour and bold split at index 4 rather than 3.
                                val text = String.format("玩湃币：%s币/人", match.paiCoin)
                                tv_coin.text = SpanBuilder(text)
                                        .color(this@WorldCupDetailActivity, 0, 4, R.color.textColor66)
                                        .bold(4, text.length)
                                        .build()
                                tv_coin.visible()
                            }

                            if (match.classHour != null && match.classHour!!.toDouble() != 0.0) {
                                // The prefix "课时：" is three characters, so the split is at 3, as
                                // for the price line.
                                val text = String.format("课时：%s课时/人", match.classHour)
                                tv_course_time.text = SpanBuilder(text)
                                        .color(this@WorldCupDetailActivity, 0, 3, R.color.textColor66)
                                        .bold(3, text.length)
                                        .build()
                                tv_course_time.visible()
                            }
                            // The price view is reused to show "免费" only when none of the three
                            // fee lines was made visible above.
                            if (tv_price.visibility == View.GONE) {
                                if (tv_coin.visibility == View.GONE) {
                                    if (tv_course_time.visibility == View.GONE) {
                                        tv_price.visible()
                                        tv_price.text = "免费"
                                    }
                                }
                            }

                            tv_introduce.text = match.intro

                            // The WebView is set up and loaded only when there is HTML content.
                            // Otherwise it is left untouched.
                            if(!match.content.isNullOrEmpty()){
                                val settings = webView.settings
                                settings.javaScriptEnabled = true
                                settings.javaScriptCanOpenWindowsAutomatically = true
                                settings.defaultTextEncodingName = "utf-8"
                                settings.domStorageEnabled = true

                                webView.webChromeClient = object : WebChromeClient() {

                                }

                                // Setting a WebViewClient keeps link navigation inside this
                                // WebView instead of handing it to an external browser.
                                webView.webViewClient = object : WebViewClient() {

                                }

                                // wrap the HTML fragment so images and body fit the screen width
                                webView.loadDataWithBaseURL(null, "<html>" +
                                        "<head>" +
                                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                                        "minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                                        "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                                        "<style>body{max-width:100% !important;}</style>" +
                                        "</head>" +
                                        "<body>" + match.content, "text/html", "utf-8", null)
                            }
                        }
                        // The loading dialog is dismissed after every success, including when the
                        // data is null.
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            // Both codes are treated as an ended session. The token and userId are
                            // removed from preferences, the application's exit is called, and the
                            // login screen is started.
                            700, 600 -> {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> {
                                // All other codes fall back to the base subscriber's handling.
                                super.onError(code, msg)
                            }
                        }
                        // The dialog is dismissed on both branches of the error path.
                        dismissDialog()
                    }
                })
    }
}
