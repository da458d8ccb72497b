/*
 * Shows one card's detail page and drives its purchase flow: pick students, confirm terms, choose
 * a payment method, then hand off to Alipay or WeChat Pay through PayUtil. initView loads the
 * detail into `card`, which later steps read for the unit price and agreement settings. The
 * `students` list is shared across the dialogs, the payment request and the retry path. Payment
 * outcomes return through the PayListener callbacks, and each one opens PayResultActivity with
 * request code 1. A successful PayResultActivity result reopens the payment dialog.
 */
package com.garbenor.wepark.ui.card

import android.app.Activity
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.BuyCardDialog
import com.garbenor.wepark.dialog.ChooseStudentDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.AgreementSetting
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.CardDetail
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_card_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Registered as a PayListener in initView and removed in onDestroy, so payment callbacks reach
 * only a live screen.
 */
class CardDetailActivity : TransparentStatusBarActivity(), PayListener {

    //会民卡id
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    /**
     * Null until getDetail succeeds; price reads fall back to 0.0 while it is null.
     */
    var card: CardDetail? = null

    override fun setContentView(): Int = R.layout.activity_card_detail


    /**
     * Filled from the comma-separated banner field of the detail and shared by reference with
     * bannerAdapter.
     */
    val bannerImg: ArrayList<Banner> = arrayListOf()
    private val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }


    /**
     * The current selection, which is overwritten by each dialog callback and read again by pay
     * and by the retry in onActivityResult.
     */
    val students = arrayListOf<Student>()
    override fun initClick() {
        // The previous selection is passed in so the chooser can start from it, and the chosen
        // list replaces it before buy runs.
        tv_action.clickDelay {
            ChooseStudentDialog.show(
                supportFragmentManager,
                type = ChooseStudentDialog.TYPE_CARD,
                students = students,
                max = 4,
                callback = object : ChooseStudentDialog.ResultCallback {
                    override fun checked(list: List<Student>) {
                        students.clear()
                        students.addAll(list)
                        buy()
                    }

                })
        }
    }


    private fun buy() {
        // The settings are copied into a new list so the dialog never holds card's own collection;
        // with no card the list is empty.
        val list: ArrayList<AgreementSetting> = arrayListOf()
        val agreementSettings = card?.agreementSettings ?: arrayListOf()
        list.addAll(agreementSettings)
        BuyCardDialog.show(
            supportFragmentManager, card?.salesMoney ?: 0.0, students, list,
            object : BuyCardDialog.ResultCallback {
                override fun checked(list: List<Student>) {
                    students.clear()
                    students.addAll(list)
                    // The dialog's list replaces the selection, so the charge below uses the final
                    // count, e.g. 30.0 × 3 students = 90.0.
                    PayDialog.show(
                        supportFragmentManager,
                        false,
                        callback = object : StringCallback {
                            override fun onResult(rst: String) {
                                // The dialog's result must be a numeric string; a non-number makes
                                // toInt throw.
                                pay(rst.toInt())
                            }
                        },
                        price = (card?.salesMoney ?: 0.0) * students.size
                    )
                }

            })
    }

    private fun pay(payType: Int) {
        // Student ids are joined with the default ", " separator, e.g. "s1, s2".
        HttpManager.payHuiminCard(id, students.joinToString { it.stuId!! }, payType)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    data as PayInfo?
                    if (payType == 2) {
                        PayUtil.aliPay(this@CardDetailActivity, data?.orderInfo ?: "")
                    } else {
                        PayUtil.initWeChatPay(this@CardDetailActivity, "YOUR_WECHAT_APP_ID")
                        PayUtil.weChatPay(data!!)
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // For codes 700 and 600, the token and userId are cleared, the app is exited
                    // and the login screen is opened. Any other error takes the normal handling
                    // and then shows PayResultActivity with the server message.
                    if (code == 700 || code == 600) {
                        startActivityForResult<PayResultActivity>(1, "type" to 21, "msg" to "登录已失效")
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        startActivityForResult<PayResultActivity>(1, "type" to 21, "msg" to msg)
                    }
                    dismissDialog()
                }


            })
    }


    override fun initView() {
        mBanner.setAdapter(bannerAdapter)
        getDetail()
        initWebView()
        // Registration happens here, before any pay call, so callbacks from PayUtil reach this
        // activity.
        PayUtil.addPayListener(this)
    }

    /**
     * JavaScript and DOM storage are turned on so the intro HTML can run scripts. The empty
     * clients keep link loads inside this WebView.
     */
    private fun initWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : WebViewClient() {}
    }

    /**
     * 获取详情
     */
    private fun getDetail() {
        // The detail is fetched with the card id and WeparkApplication.storeId; a missing id extra
        // becomes the empty string.
        HttpManager.getHuiminCardDetail(id, WeparkApplication.storeId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    data as CardDetail?
                    card = data
                    // A null payload still stores null in card and only dismisses the loading
                    // dialog.
                    data?.let {
                        //轮播图
                        bannerImg.addAll(data.banner.split(",").map {
                            return@map Banner(url = it)
                        })
                        bannerAdapter.notifyDataSetChanged()
                        // The banner starts at item 1 rather than 0.
                        mBanner.setCurrentItem(1)
                        //名字
                        tv_name.text = it.huiMinName
                        //价格
                        val string = "¥%.2f/人".format(it.salesMoney)

                        // The last two characters are shrunk to size 14. For a price of 12.5 the
                        // text is "¥12.50/人", which has length 8, so range 6–8 covers "/人".
                        tv_price.text = SpanBuilder(string)
                            .size(string.length - 2, string.length, 14)
                            .build()
                        //描述
                        tv_remark.text = it.unBuyRemark
                        //截止日期
                        tv_deadline.text = it.buyRemark
                        //webView
                        webView.loadDataWithBaseURL(
                            null,
                            "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                                    "initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;" +
                                    "height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>" + it.introduce,
                            "text/html", "utf-8", null
                        )
                    }

                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                // Codes 700 and 600 clear the stored login and go to LoginActivity. Other codes
                // use the default handling.
                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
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
     * Posts EmptyEvent(15) so other subscribers can react, shows the result page, and closes this
     * screen.
     */
    override fun onPaySuccess() {
        EventBus.getDefault().post(EmptyEvent(15))
        startActivityForResult<PayResultActivity>(1, "type" to 22)
        finish()
    }

    override fun onPayCancel() {
        startActivityForResult<PayResultActivity>(1, "type" to 21, "msg" to "用户取消支付")
    }

    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(1, "type" to 21, "msg" to msg)
    }

    /**
     * A RESULT_OK from the result page with request code 1 reopens the payment dialog for the same
     * students and price.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The dialog is shown after a 500 ms delay, posted on tv_action.
            tv_action.postDelayed({

                PayDialog.show(
                    supportFragmentManager,
                    false,
                    callback = object : StringCallback {
                        override fun onResult(rst: String) {
                            pay(rst.toInt())
                        }
                    },
                    price = (card?.salesMoney ?: 0.0) * students.size
                )
            }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed and the pay app unregistered together, mirroring the
        // registration in initView and initWeChatPay.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }
}
