/*
 * Shows the membership purchase page: one request fills the tier list, the user's avatar and name,
 * and the membership state, and the selected tier decides which coupons and tickets are listed
 * below it. The price adapter's check index is the shared selection that refreshCoupon, the pay
 * button, pay and onPaySuccess all read from vips. Paying runs in this order: the agreement
 * checkbox, the PayDialog choice, an order request, then the Alipay or WeChat SDK call. Results
 * come back through the PayListener callbacks, which are registered in initView and removed in
 * onDestroy.
 */
package com.garbenor.wepark.ui.mine

import android.content.Intent
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.Ticket
import com.garbenor.wepark.network.entity.Vip
import com.garbenor.wepark.network.entity.VipPageBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.mine.adapter.TicketAdapter
import com.garbenor.wepark.ui.mine.adapter.VipAdapter
import com.garbenor.wepark.ui.welfare.adapter.CouponDetailAdapter
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_vip.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class VipActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * Backing list shared by reference with priceAdapter. It is cleared and refilled in place, so
     * the adapter sees new tiers after notifyDataSetChanged.
     */
    val vips = ArrayList<Vip>()
    val priceAdapter = VipAdapter(vips)

    /**
     * Holds the selected tier's coupons. refreshCoupon replaces its contents, and it does the same
     * for tickets below.
     */
    private val coupons = ArrayList<Coupon>()
    private val couponAdapter = CouponDetailAdapter(coupons)
    private val tickets = ArrayList<Ticket>()
    private val ticketAdapter = TicketAdapter(tickets)
    override fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_rule.setOnClickListener {
            // Fetches the agreement page URL. On success with non-null data it opens H5Activity
            // with that URL; null data opens nothing.
            HttpManager.getH5(7)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {
                        override fun onSuccess(msg: String?, data: String?) {
                            data?.let {
                                startActivity<H5Activity>("title" to "会员协议", "url" to it)
                            }
                            dismissDialog()
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // Codes 700 and 600 remove the saved token and userId, exit the app
                            // through WeparkApplication and open login. Any other code falls back
                            // to the base error handling. The same branch is repeated in getData
                            // and pay.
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
        // Storing the tapped position as check and redrawing the grid moves the highlight.
        // refreshCoupon then swaps in that tier's lists, so tapping position 2 shows
        // vips[2].couponList and vips[2].ticketList.
        priceAdapter.setOnItemClickListener { view, position ->
            priceAdapter.check = position
            priceAdapter.notifyDataSetChanged()
            refreshCoupon()
        }
        tv_action.setOnClickListener {
            // Nothing is offered until getData has filled the tiers, so vips[priceAdapter.check]
            // below has an item to read.
            if (vips.isEmpty()) return@setOnClickListener
            if (cb_rule.isChecked) {
                // The dialog is given the selected tier's price and returns the chosen payment
                // type as a string, which pay receives as an Int.
                PayDialog.show(supportFragmentManager, true, object : StringCallback {
                    override fun onResult(rst: String) {
                        pay(rst.toInt())
                    }
                }, vips[priceAdapter.check].price)
            } else
                myToast("请阅读并同意会员协议")
        }
    }

    override fun initView() {
        // The request is asynchronous, so vips stays empty until its success callback runs. Until
        // then, refreshCoupon and the pay button do nothing.
        getData()
        titleBar.gone()
        // Tiers are laid out three per row.
        rv_price.layoutManager = GridLayoutManager(this, 3)
        rv_price.adapter = priceAdapter

        rv_coupon.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        rv_coupon.adapter = couponAdapter

        rv_ticket.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        rv_ticket.adapter = ticketAdapter

        // This registration is paired with removePayListener in onDestroy, so callbacks stop after
        // the page closes.
        PayUtil.addPayListener(this)
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
    }

    private fun getData() {
        HttpManager.vipPayment()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<VipPageBean>(this) {
                    override fun onSuccess(msg: String?, data: VipPageBean?) {
                        data?.let {
                            iv_avatar.setImageURI(it.headImg)
                            tv_name.text = it.name
                            // When isVip equals 1, the action button gets the renewal label and
                            // the state shows vipEndTime, read as a Long and formatted to year,
                            // month and day. Any other value shows the not-a-member text and
                            // leaves the button label unchanged.
                            tv_state.text = if (it.isVip == 1) {
                                tv_action.text = "立即续费"
                                "到期时间：${toTime(it.vipEndTime.toLong(), "yyyy年MM月dd日")}"
                            } else
                                "当前暂未开通会员"
                            // Clear followed by addAll keeps the same list object that the adapter
                            // holds.
                            vips.clear()
                            vips.addAll(it.vipList)
                            priceAdapter.notifyDataSetChanged()
                            // Refreshes coupons and tickets for whatever check index the adapter
                            // currently holds.
                            refreshCoupon()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast() = true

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


    fun refreshCoupon() {
        // With no tiers, the old coupon and ticket lists are left as they are.
        if (vips.isNotEmpty()) {
            coupons.clear()
            coupons.addAll(vips[priceAdapter.check].couponList)
            couponAdapter.notifyDataSetChanged()
            tickets.clear()
            tickets.addAll(vips[priceAdapter.check].ticketList)
            ticketAdapter.notifyDataSetChanged()
        }
    }

    fun pay(payType: Int) {
        // Creates an order for the chosen payment type and the selected tier's id. The returned
        // PayInfo is handed to the matching SDK.
        HttpManager.addVipPayment(payType, vips[priceAdapter.check].id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                    override fun onSuccess(msg: String?, data: PayInfo?) {
                        // Type 2 sends orderInfo to Alipay, or an empty string when it is absent.
                        // Every other type goes to WeChat with the whole PayInfo.
                        if (payType == 2)
                            PayUtil.aliPay(this@VipActivity, data?.orderInfo ?: "")
                        else
                            PayUtil.weChatPay(data!!)
                        dismissDialog()
                    }

                    override fun isShowToast() = true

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


    override fun onPaySuccess() {
        // Posts an event so other screens can react, then opens the result page with the paid
        // tier's id and closes this page.
        EventBus.getDefault().post(EmptyEvent(14))
        startActivity<PayResultActivity>("vipId" to vips[priceAdapter.check].id)
        finish()
    }

    override fun onPayError(msg: String) {
        // Request code 1 opens the result page for a failed payment. If that page returns
        // RESULT_OK, onActivityResult retries the payment.
        startActivityForResult<PayResultActivity>(1, "type" to 2)
    }

    override fun onPayCancel() {
    }

    override fun setContentView(): Int {
        return R.layout.activity_vip
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Retry the payment when the result page asks for it
        if (resultCode == RESULT_OK)
            // The 500 ms delay lets this page resume before the simulated click. The click reruns
            // the checkbox check and reopens PayDialog with the same selected tier.
            tv_action.postDelayed({
                tv_action.callOnClick()
            }, 500)
    }

    override fun onDestroy() {
        PayUtil.removePayListener(this)
        super.onDestroy()
    }
}
