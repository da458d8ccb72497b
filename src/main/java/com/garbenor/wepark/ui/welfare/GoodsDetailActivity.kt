/*
 * Shows one goods item and exchanges it for points, cash or both, with an optional payment step.
 * initView sets up the banner and WebView, registers this screen with PayUtil and calls getData,
 * which fills goods and the views. The action button leads through an optional count dialog, a
 * confirmation dialog and, when cash is involved, a pay dialog, and doExchange then sends goods,
 * type, count and storeId to the server. Payment outcomes arrive through the PayListener callbacks
 * and open PayResultActivity. An OK result from that screen reopens the pay dialog.
 */
package com.garbenor.wepark.ui.welfare

import android.app.Activity
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.core.os.bundleOf

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseGoodsShopDialog
import com.garbenor.wepark.dialog.ExchangeCountDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.GoodsDetail
import com.garbenor.wepark.network.entity.Shop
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

import kotlinx.android.synthetic.main.activity_goods_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

//商品详情
class GoodsDetailActivity : TransparentStatusBarActivity(), PayListener {
    /**
     * Stays null until getData succeeds. Every read uses a safe call with a 0 or 0.0 fallback, so
     * a click made before loading finishes works with zeros.
     */
    private var goods: GoodsDetail? = null
    /**
     * Becomes an empty string when the intent has no "id". The same value is sent with the detail,
     * shop-list and exchange requests.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    /**
     * Starts at 1 and only changes through ExchangeCountDialog. It multiplies both integral and
     * cash in the confirmation text, the pay amount and the exchange request.
     */
    private var count = 1
    /**
     * Set from the intent in initView and then replaced by the loaded goodType. Inside doExchange
     * this field must be read as this.type, because the parameter there has the same name.
     */
    private var type = 0 //2 课程券 3 日卡月卡季卡年卡
    /**
     * Items are appended on each successful load and the list is never cleared.
     */
    private val bannerImg = ArrayList<Banner>()
    private val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }
    /**
     * Stays null until a shop is picked from ChooseGoodsShopDialog. It is passed to the exchange
     * request exactly as it stands.
     */
    private var storeId: String? = null
    override fun setContentView() = R.layout.activity_goods_detail
    /**
     * type has to be read from the intent before getData runs, because the detail request sends
     * it.
     */
    override fun initView() {
        type = intent.getIntExtra("type", 0)
        banner.setAdapter(bannerAdapter)
        webView.settings.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            defaultTextEncodingName = "utf-8"
            domStorageEnabled = true
        }
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        // Paired with removePayListener in onDestroy.
        PayUtil.addPayListener(this)
        getData()
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // A null goods does not count as sold out, because null == 0 is false.
            if (goods?.residueNum == 0) { //已销售完
                myToast("已兑换光啦")
                return@setOnClickListener
            }
            if (goods?.goodType == 2) {  //课程券
                startActivity<CourseGoodsDetailActivity>("data" to goods)
            } else {
                if ((goods?.perLimit ?: 0) > 1) { //每人限领不止一个，增加选择数量步骤
                    // The current count is passed in as the starting value. The dialog returns the
                    // chosen number as a string, which is parsed with toInt before the
                    // confirmation dialog opens.
                    ExchangeCountDialog.show(supportFragmentManager, goods?.perLimit
                            ?: 0, count, object : StringCallback {
                        override fun onResult(rst: String) {
                            count = rst.toInt()
                            showExchangeDialog()
                        }
                    })
                } else {
                    showExchangeDialog()
                }
            }
        }
        tv_add_shop.clickDelay {
            // The shop list is requested with the current type and id. The dialog receives only
            // the store names, in the same order as data, so the index it returns maps back to the
            // same Shop.
            HttpManager.exchangeStoreIds(type, id).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<List<Shop>>(this@GoodsDetailActivity) {
                        override fun onSuccess(msg: String?, data: List<Shop>?) {
                            val dialog = ChooseGoodsShopDialog()
                            dialog.arguments = bundleOf("list" to arrayListOf<String>().apply {
                                addAll(data?.map { it.storeName }.orEmpty())
                            })
                            dialog.show(supportFragmentManager, "")
                            dialog.callback = object : StringCallback {
                                override fun onResult(rst: String) {
                                    tv_shop.visible()
                                    // rst is a position in the names list. Both the shown name and
                                    // storeId come from that same entry in data.
                                    tv_shop.text = data!![rst.toInt()].storeName
                                    storeId = data[rst.toInt()].storeId
                                }
                            }
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // Codes 700 and 600 are both treated as an expired login: token and
                            // userId are cleared, the application exits, and LoginActivity opens.
                            // The same branch appears in doExchange and getData.
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }
    }

    private fun showExchangeDialog() {
        // Example: with exchangeType 2, integral 100, cash 9.9 and count 2, the text is
        // "200积分和¥19.8". Type 3 shows cash only, and any other type shows points only.
        val text = when {
            goods?.exchangeType == 2 -> "${(goods?.integral ?: 0) * count}积分和¥${(goods?.cash
                    ?: 0.0) * count}"
            goods?.exchangeType == 3 -> "¥${(goods?.cash ?: 0.0) * count}"
            else -> "${(goods?.integral ?: 0) * count}积分"
        }
        val dialog = TipDialog()
        // The colour span starts at index 4, right after the four-character prefix "确认消耗", and
        // covers text.length characters, so only the cost is highlighted.
        dialog.arguments = bundleOf("ok" to "确认", "cancel" to "取消", "msg" to SpanBuilder("确认消耗${text}兑换此商品吗？")
                .color(this, 4, 4 + text.length, R.color.colorPrimary).build())
        dialog.showAllowingStateLoss(supportFragmentManager, "pay")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                // Types 2 and 3 include cash and so need a payment method. Any other type is
                // exchanged directly with a null pay type.
                if (goods?.exchangeType == 2 || goods?.exchangeType == 3) {
                    showPayDialog()
                } else {
                    doExchange(null)
                }
            }

            override fun onCancel() {
            }

        })
    }

    private fun showPayDialog() {
        val callback = object : StringCallback {
            override fun onResult(rst: String) {
                // The chosen pay method arrives as a string and is parsed to the Int that
                // doExchange switches on.
                doExchange(rst.toInt())
            }
        }
        // The amount shown is the unit cash multiplied by count. It falls back to 0.0 if goods has
        // not loaded.
        PayDialog.show(supportFragmentManager, false, callback, (goods?.cash ?: 0.0) * count)
    }

    private fun doExchange(type: Int?) {
        // The parameter type is the pay method, while this.type is the goods type loaded in
        // getData.
        HttpManager.productRedemptionOperation(id, this.type, goods?.exchangeType ?: 0, count, type, null, storeId).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<PayInfo>(this@GoodsDetailActivity) {
                    override fun onSuccess(msg: String?, data: PayInfo?) {
                        // The OK result and EmptyEvent(3) are sent as soon as the server accepts
                        // the order, before any third-party payment finishes.
                        setResult(Activity.RESULT_OK)
                        EventBus.getDefault().post(EmptyEvent(3))
                        // Pay type 1 starts WeChat Pay with the returned PayInfo, and 2 starts
                        // Alipay with its orderInfo. Null or any other value counts as already
                        // paid and goes straight to the success page.
                        when (type) {
                            1 -> {
                                PayUtil.initWeChatPay(this@GoodsDetailActivity, "YOUR_WECHAT_APP_ID")
                                PayUtil.weChatPay(data!!)
                            }
                            2 -> PayUtil.aliPay(this@GoodsDetailActivity, data!!.orderInfo)
                            else -> onPaySuccess()
                        }
                        dismissDialog()
                    }

                    // Toasts are turned off here because failures are shown in a TipDialog or on
                    // the pay result page.
                    override fun isShowToast() = false

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            // A null type means there was no payment step, so the message goes
                            // into a dialog instead of the pay result page.
                            if (type == null) {
                                val dialog = TipDialog()
                                dialog.arguments = bundleOf("msg" to "登录已失效", "ok" to "确认", "cancel" to "取消", "title" to "兑换商品")
                                dialog.show(supportFragmentManager, "suc")
                            } else {
                                onPayError("登录已失效")
                            }
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // The base handling still runs before the message is routed to the
                            // dialog or to onPayError.
                            super.onError(code, msg)
                            if (type == null) {  //非支付
                                val dialog = TipDialog()
                                dialog.arguments = bundleOf("msg" to msg, "ok" to "确认", "cancel" to "取消", "title" to "兑换商品")
                                dialog.show(supportFragmentManager, "suc")
                            } else {
                                onPayError(msg)
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    private fun getData() {
        HttpManager.goodsDetails(type, id).defaultScheduler().subscribe(
                object : ResultDataSubscriber<GoodsDetail>(this) {
                    override fun onSuccess(msg: String?, data: GoodsDetail?) {
                        goods = data
                        if (data != null) {
                            // Replacing type here means the shop list and the exchange request
                            // both use the loaded goods type instead of the intent value.
                            type = data.goodType
                            bannerImg.addAll(data.pics.orEmpty().map { Banner(url = it) })
                            bannerAdapter.notifyDataSetChanged()
                            banner.setCurrentItem(1)
                            tv_name.text = data.goodName
                            tv_price.text = when {
                                // Unlike the confirmation text, this price is per unit and joins
                                // the two parts with "+".
                                data.exchangeType == 2 -> "${data.integral}积分+¥${data.cash}"
                                data.exchangeType == 3 -> "¥${data.cash}"
                                else -> "${data.integral}积分"
                            }
                            tv_range.text = "${data.usage}|${data.belongs}"
                            tv_value.text = "价值：¥${data.cost}"
                            val sold = "已换：${data.redeemedNum}"
                            // Each span starts after its label: three characters for "已换：" and
                            // "仅剩：", and five for "每人限领：" below, so only the numbers are coloured.
                            tv_sold.text = SpanBuilder(sold).color(this@GoodsDetailActivity, 3, sold.length, R.color.colorPrimary).build()
                            val last = "仅剩：${data.residueNum}"
                            tv_last.text = SpanBuilder(last).color(this@GoodsDetailActivity, 3, last.length, R.color.colorPrimary).build()
                            val limit = "每人限领：${data.perLimit}"
                            tv_limit.text = SpanBuilder(limit).color(this@GoodsDetailActivity, 5, limit.length, R.color.colorPrimary).build()
                            // Only goodType 3 shows the card-type row, with cardType 1 to 4 mapped
                            // to the four card names and anything else left blank. It also uses
                            // the longer validity label.
                            val deadline = if (data.goodType == 3) {
                                rl_type.visible()
                                mtvFeeType.text = when (data.cardType) {
                                    1 -> "日卡"
                                    2 -> "月卡"
                                    3 -> "季卡"
                                    4 -> "年卡"
                                    else -> ""
                                }
                                "购买有效期"
                            } else {
                                "有效期"
                            }

                            // courseHours is compared as a string, so only the exact text "0"
                            // hides the row.
                            if (data.goodType == 2 && data.courseHours != "0") {
                                tv_course_count.visible()
                                line.visible()
                                val text = "包含： ${data.courseHours}课时"
                                tv_course_count.text = SpanBuilder(text).bold(0, 3).build()
                            }
                            // bold(0, 4) covers the first four characters. For "有效期" that is the
                            // label and its colon, and for "购买有效期" it is part of the label.
                            tv_deadline.text = SpanBuilder("$deadline：${data.startTime}至${data.endTime}").bold(0, 4).build()
                            // The HTML body from the server is wrapped in a page with a viewport
                            // meta tag and CSS that caps image and body width at 100%, so wide
                            // images fit the WebView.
                            webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />" +
                                    "<style>img{max-width:100% !important;height:auto !important;}</style>" +
                                    "<style>body{max-width:100% !important;}</style>" +
                                    "</head><body>" + data.contents, "text/html", "utf-8", null)
                        }
                        dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    override fun onPaySuccess() {
        // Request code 1 with type 13 opens the success form of PayResultActivity.
        startActivityForResult<PayResultActivity>(1, "type" to 13)
    }

    /**
     * A cancelled payment opens no result page, and the order request has already been sent.
     */
    override fun onPayCancel() {

    }

    override fun onPayError(msg: String) {
        // Type 14 opens the failure form and carries the message to show.
        startActivityForResult<PayResultActivity>(1, "type" to 14, "msg" to msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts here. RESULT_OK from the result page reopens the pay dialog
        // after 500 ms, posted on tv_action, using the current count.
        if (resultCode == Activity.RESULT_OK)
            tv_action.postDelayed({
                showPayDialog()
            }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView, so this finished screen no longer receives pay
        // callbacks.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }
}
