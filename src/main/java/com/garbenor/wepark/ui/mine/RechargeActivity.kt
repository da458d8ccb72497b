/*
 * Shows a grid of recharge amounts, lets the user pick one and pay for it through a payment
 * dialog, then sends the order to Alipay or WeChat Pay through PayUtil. initView sets up a
 * three-column grid, loads the price list into the shared list field and registers this activity
 * as a pay listener. onResume fetches the coin balance again each time the screen comes back.
 * Payment outcomes arrive through the PayListener callbacks, and failures open the result screen
 * for a result so that onActivityResult can reopen the dialog. Each request treats error codes 700
 * and 600 the same way: it clears the stored token and userId, exits the app and opens login.
 */
package com.garbenor.wepark.ui.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.RechargeItem
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.mine.adapter.RechargeAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RechargeActivity : TransparentStatusBarActivity(), PayListener {
    /**
     * Posts EmptyEvent(3) on the default EventBus, shows the result screen with type 5, returns
     * RESULT_OK to the caller and then finishes.
     */
    override fun onPaySuccess() {
        EventBus.getDefault()
            .post(EmptyEvent(3))
        startActivity<PayResultActivity>("type" to 5)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPayCancel() {
    }

    /**
     * Opens the result screen with type 6 under request code 1. The error message is not passed
     * along here, unlike the server-error path in pay.
     */
    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(1, "type" to 6)
    }

    /**
     * Backing data for the grid. The adapter is built on this same instance, so each load clears
     * and refills it in place instead of replacing it.
     */
    val list = arrayListOf<RechargeItem>()
    override fun setContentView() = R.layout.activity_recharge

    override fun initClick() {
        // A tap only moves the selection index. The whole grid is then redrawn so the previously
        // checked cell loses its checked state.
        adapter.setOnItemClickListener { view, position ->
            adapter.checked = position
            adapter.notifyDataSetChanged()
        }
        tv_description.clickDelay {
            // Fetches the description page address from the server and opens it in H5Activity.
            // Unlike pay, this request lets failures show a toast.
            HttpManager
                .rechargeDescription()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onSuccess(msg: String, data: String?) {
                        startActivity<H5Activity>("title" to "储值中心", "url" to data)
                        this@RechargeActivity.dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Login expired: clear the credentials and go back to the login screen
                        if (code == 700 || code == 600) {
                            SPUtils
                                .instance().remove("token").remove("userId").apply();
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>();
                        } else {
                            super.onError(code, msg)
                        }
                        this@RechargeActivity.dismissDialog()
                    }
                })
        }
        tv_action.onClick {
            // Reads the selected item directly; the tap is ignored while the checked index is outside
            // the list, such as before the price list loads or after it fails.
            if (adapter.checked !in list.indices) return@onClick
            // price is used only for the dialog's display. pay reads the amount from the list
            // again at the moment the pay type comes back.
            var price = list[adapter.checked].amount.toDouble()
            PayDialog
                .show(
                    supportFragmentManager,
                    false,
                    object : StringCallback {
                        // The dialog returns the chosen pay type as a string, which is parsed to
                        // an Int. A non-numeric value would throw here.
                        override fun onResult(rst: String) {
                            pay(payType = rst.toInt())
                        }
                    },
                   price,
                   0
                )
        }

    }

    /**
     * Precondition: adapter.checked must index into list, which the tv_action guard ensures for
     * calls coming from the dialog. The server returns a PayInfo, which is routed to a payment SDK
     * by pay type.
     */
    fun pay(payType: Int) {
        HttpManager
            .recharge(money = list[adapter.checked].amount.toDouble(), payType = payType)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<PayInfo?>(this) {
                override fun isShowToast(): Boolean {
                    return false
                }

                override fun onSuccess(
                    msg: String,
                    data: PayInfo?
                ) {
                    // Type 2 goes to Alipay with the order string, falling back to empty when data
                    // is null. Any other type goes to WeChat Pay, which asserts data is non-null.
                    if (payType == 2) {
                        PayUtil.aliPay(this@RechargeActivity, data?.orderInfo ?: "")
                    } else {
                        PayUtil.initWeChatPay(this@RechargeActivity, "YOUR_WECHAT_APP_ID")
                        PayUtil.weChatPay(data!!)
                    }
                    this@RechargeActivity.dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        // Unlike the other handlers, an expired login here first opens the failure
                        // result screen with a message, and only then clears credentials and opens
                        // login.
                        startActivityForResult<PayResultActivity>(
                            1,
                            "type" to 6,
                            "msg" to "登录已失效"
                        )
                        SPUtils
                            .instance().remove("token").remove("userId").apply();
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>();
                    } else {
                        super.onError(code, msg)
                        // The default error handling runs first. The failure screen then opens
                        // with the server message under request code 1, so a retry from there
                        // comes back through onActivityResult.
                        startActivityForResult<PayResultActivity>(1, "type" to 6, "msg" to msg)
                    }
                    this@RechargeActivity.dismissDialog()
                }
            })
    }

    /**
     * Created on first access and wraps the list field, so later changes to list are shown once
     * the adapter is notified.
     */
    private val adapter by lazy {
        RechargeAdapter(list)
    }

    override fun initView() {
        rv_price.layoutManager = GridLayoutManager(this, 3)
        rv_price.adapter = adapter
        HttpManager
            .voucherCenter()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<RechargeItem>?>(this) {
                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onSuccess(
                    msg: String,
                    data: List<RechargeItem>?
                ) {
                    // Clearing before adding keeps a reload from duplicating cells. Null data
                    // yields an empty grid, and the pay button guard then ignores taps.
                    list.clear()
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    this@RechargeActivity.dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils
                            .instance().remove("token").remove("userId").apply();
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>();
                    } else {
                        super.onError(code, msg)
                    }
                    this@RechargeActivity.dismissDialog()
                }
            })
        // Registered here and removed in onDestroy, so pay callbacks reach this activity only
        // between those two points.
        PayUtil.addPayListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the balance is fetched again after coming
        // back from a payment app or the result screen.
        getCoin()
    }

    private fun getCoin() {
        HttpManager
            .indexOfAppUser()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<WelfareHomeData?>(this) {
                override fun isShowToast() = true

                override fun onSuccess(
                    msg: String,
                    data: WelfareHomeData?
                ) {
                    // Example: a wpCoin of 120 gives "120币\n当前剩余", which is nine characters long.
                    // Null data or a null coin value shows 0.
                    var str = String
                        .format("%d币\n当前剩余", data?.wpCoin ?: 0)
                    // With that string the coin sign sits at index 3, so size(3, 4, 14) styles
                    // only that character and size(5, 9, 12) styles the last four characters after
                    // the line break.
                    str.indexOf("币").let {
                        tv_coin.text = SpanBuilder(str)
                            .size(it, it + 1, 14)
                            .size(str.length - 4, str.length, 12)
                            .build()
                    }
                    this@RechargeActivity.dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils
                            .instance().remove("token").remove("userId").apply();
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>();
                    } else {
                        super.onError(code, msg)
                    }
                    this@RechargeActivity.dismissDialog()
                }


            })
    }

    /**
     * Any request code with RESULT_OK triggers this. The click is posted 500 ms later and runs the
     * same selection guard and dialog as a real tap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reopen the pay dialog when the result screen asks for a retry
        if (resultCode == Activity.RESULT_OK) {
            tv_action.postDelayed({
                tv_action.callOnClick()
            }, 500)

        }
    }

    /**
     * Removes the listener added in initView first, then unregisters from PayUtil.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }
}
