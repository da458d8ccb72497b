/*
 * Shows the details of one site reservation, fetched by the id in the launching intent, and lets
 * the user cancel it or pay for it again. initView sends the query, keeps the result in order, and
 * fills the form rows, QR image and bottom bar according to status, goType and isHalf. initClick
 * wires the cancel and pay buttons; the pay button does nothing until that query has stored a
 * non-null order. All three requests (query, cancel and pay) handle error codes 700 and 600 the
 * same way, and each calls dismissDialog when it ends. A countdown started for status 1 is kept in
 * timer so that onDestroy can cancel it.
 */
package com.garbenor.wepark.ui.course

import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Duration
import com.garbenor.wepark.network.entity.MySite
import com.garbenor.wepark.network.entity.QrBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.event.InfoEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.getQRcodeImg
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayUtil
import com.garbenor.wepark.views.FormView
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class MyReservationActivity : TransparentStatusBarActivity() {
    /**
     * Read once on first use. When the intent has no "id" extra the value is an empty string, and
     * the query, cancel and pay requests then send that empty id.
     */
    private val orderId: String by lazy { intent.getStringExtra("id") ?: "" }
    override fun setContentView() = R.layout.my_reservatiion_layout

    override fun initClick() {
        findViewById<TextView>(R.id.tv_cancel).clickDelay {
            TipDialog().apply {
                // The message asks the user to confirm cancelling this reservation. Nothing is
                // sent to the server unless onOk runs, and onCancel leaves everything as it was.
                arguments = bundleOf("msg" to "确认取消本次预约吗？")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onCancel() {
                    }

                    // Inside apply, this is the TipDialog. So the subscriber is given the activity
                    // explicitly, dismiss below closes the tip dialog, and finish closes the
                    // activity.
                    override fun onOk() {
                        HttpManager.cancelMySite(orderId).defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<Any>(this@MyReservationActivity) {
                                    override fun onSuccess(msg: String?, data: Any?) {

                                        this@MyReservationActivity.myToast("取消成功")
                                        // InfoEvent subscribers receive code 7 with this order id
                                        // once the server accepts the cancel. The event is posted
                                        // before the activity finishes.
                                        EventBus.getDefault().post(InfoEvent(7, orderId))
                                        dismiss()
                                        finish()
                                        this@MyReservationActivity.dismissDialog()
                                    }

                                    override fun isShowToast(): Boolean {
                                        return true
                                    }

                                    override fun onError(code: Int, msg: String) {
                                        // Session no longer valid: clear credentials and return to login
                                        if (code == 700 || code == 600) {
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        } else super.onError(code, msg)
                                        this@MyReservationActivity.dismissDialog()
                                    }
                                })
                    }

                })
            }.showAllowingStateLoss(supportFragmentManager, "cancel")


        }

        findViewById<TextView>(R.id.tv_pay).clickDelay {
            // order is set only by the query in initView. Taps before that query succeeds, or
            // after it returned null data, are ignored.
            order?.let {
                PayDialog.show(supportFragmentManager, false, object : StringCallback {
                    override fun onResult(rst: String) {
                        // The string the pay dialog returns is turned into the int pay type that
                        // pay switches on. The order id from the intent, not order, names what is
                        // paid.
                        pay(orderId,rst.toInt())
                    }
                },it.data.payMoney,it.data.payMoney.toInt())
            }

        }
    }

    /**
     * Asks the server to continue payment of the given order with the chosen type, then hands the
     * returned PayInfo to the matching payment path.
     */
    private fun pay(id: String, payType: Int) {
        HttpManager.continuePaymentMySite(id,payType).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                override fun onSuccess(msg: String?, data: PayInfo?) {
                    // Pay type 2 opens Alipay with the orderInfo string, or with an empty string
                    // when data is null. Type 3 needs no outside payment, so the code posts
                    // InfoEvent(6) and finishes. Every other type goes to WeChat Pay and needs
                    // data to be non-null.
                    if (payType == 2) {
                        PayUtil.aliPay(this@MyReservationActivity, data?.orderInfo ?: "")
                    } else if (payType == 3) {
                        EventBus.getDefault().post(InfoEvent(6, id))
                        finish()
                    } else PayUtil.weChatPay(data!!)
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // Session no longer valid: clear credentials and return to login
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else super.onError(code, msg)
                    dismissDialog()
                }

            })
    }

    /**
     * Holds the last query result, which may be null. The pay button reads its data.payMoney to
     * fill the pay dialog.
     */
    private var order: MySite? = null
    override fun initView() {
        HttpManager.queryMySiteById(orderId).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<MySite>(this@MyReservationActivity) {
                override fun onSuccess(msg: String?, data: MySite?) {
                    // order is assigned before the null checks, so a null result clears it and the
                    // pay button stays inert. Views are filled only when both the result and its
                    // data are non-null.
                    order = data
                    data?.let { order ->
                        order.data?.let {
                            findViewById<TextView>(R.id.mtvName).text = order.name
                            findViewById<TextView>(R.id.mtvTag).text = order.siteType
                            findViewById<TextView>(R.id.mtvAdr).text =
                                "${order.shopName}" +
                                        "（${order.shopAddress}）"
                            // startTime and endTime are in milliseconds, since startTime is
                            // compared with System.currentTimeMillis below. Dividing by 1000 gives
                            // whole seconds, so 1700000000123 becomes 1700000000.
                            val list = listOf(
                                    Duration(it.startTime / 1000, it.endTime / 1000)
                            )
                            // The QR code encodes the JSON of this bean, built from sid, rid,
                            // appUserId and the single time slot.
                            val bean = QrBean(it.sid, it.rid, it.appUserId, list)
                            findViewById<ImageView>(R.id.iv_qr).setImageBitmap(

                                    getQRcodeImg(this@MyReservationActivity, Gson().toJson(bean))
                            )
                            findViewById<FormView>(R.id.form5).setInfo(it.phone)
                            // The form1 row is hidden when nextName is null or empty; otherwise it
                            // shows the name.
                            if (it.nextName.isNullOrEmpty()) {
                                findViewById<FormView>(R.id.form1).gone()
                            } else {
                                findViewById<FormView>(R.id.form1).setInfo(it.nextName ?: "")
                            }
                            findViewById<FormView>(R.id.form4).setInfo(it.booker)
                            // With payType 3 the amount is truncated to an integer and suffixed
                            // with 币. Otherwise it is shown as is with a ¥ prefix, so a payMoney
                            // of 12.5 shows "12币" or "¥12.5".
                            findViewById<FormView>(R.id.form6).setInfo(
                                if (it.payType == 3) {
                                    "${it.payMoney.toInt()}币"
                                } else {
                                    "¥${it.payMoney}"
                                }
                            )



                            findViewById<FormView>(R.id.form7).setInfo(it.times)
                            // The QR section is shown only when goType is 0. Statuses 0, 4 and 5
                            // below hide it again whatever goType is.
                            findViewById<LinearLayout>(R.id.ll_qr).visibility = if (it.goType != 0) View.GONE else View.VISIBLE
                            // form8 starts out with the formatted pay time. Status 0 overwrites it
                            // with the unpaid text and status 5 hides it.
                            findViewById<FormView>(R.id.form8).setInfo(it.payTime.toTime("yyyy-MM-dd HH:mm"))
                            // isHalf 2 shows the whole-court label and hides form3. Any other
                            // value shows the half-court label and puts halfName in form3, using
                            // an empty string when halfName is null.
                            if (it.isHalf == 2) {
                                findViewById<FormView>(R.id.form2).setInfo("全场")
                                findViewById<FormView>(R.id.form3).gone()
                            } else {
                                findViewById<FormView>(R.id.form2).setInfo("半场")
                                findViewById<FormView>(R.id.form3).visible()
                                findViewById<FormView>(R.id.form3).setInfo(it.halfName ?: "")
                            }


                            findViewById<View>(R.id.vcall).clickDelay {
                                callPhone(it.storePhone)
                            }
                            // Status picks the label in form9 and which controls stay visible. Any
                            // status outside 0 to 5 leaves the layout as it was filled above.
                            when (it.status) {
                                0 -> {
                                    // Status 0 (awaiting payment) keeps both buttons, marks form8
                                    // and form9 in red, and hides form10, the tip text and the QR
                                    // section.
                                    findViewById<FormView>(R.id.form8).setInfo("待支付")
                                    findViewById<FormView>(R.id.form8).setInfoColor(Color.parseColor("#F44444"))
                                    findViewById<FormView>(R.id.form9).setInfoColor(Color.parseColor("#F44444"))
                                    findViewById<FormView>(R.id.form9).setInfo("待支付")
                                    findViewById<FormView>(R.id.form10).gone()
                                    findViewById<TextView>(R.id.tv_tishi).gone()
                                    findViewById<LinearLayout>(R.id.ll_qr).gone()
                                }
                                1 -> {
                                    findViewById<FormView>(R.id.form9).setInfo("待核销")
                                    findViewById<TextView>(R.id.tv_pay).gone()
                                    // Milliseconds left until the start time. When this is zero or
                                    // negative no countdown starts, and tv_timer keeps the
                                    // visibility it has in the layout.
                                    val tl = it.startTime - System.currentTimeMillis()
                                    if (tl > 0) {
                                        findViewById<TextView>(R.id.tv_timer).visible()
                                        // Counts down from tl with a tick every second. The timer
                                        // is stored in the field so onDestroy can stop it.
                                        timer = object : CountDownTimer(tl, 1000) {
                                            override fun onFinish() {
                                                findViewById<TextView>(R.id.tv_timer).gone()
                                            }

                                            override fun onTick(millisUntilFinished: Long) {
                                                // Above one day the text shows days, hours, minutes
                                                // and seconds; above one hour it shows hours,
                                                // minutes and seconds; otherwise it shows minutes
                                                // and seconds. For 90061000 ms: 90061000 / 86400000
                                                // gives 1 day, and the 3661000 ms remainder gives 1
                                                // hour. Then 90061 s gives 1501 minutes, which is 1
                                                // minute mod 60, and 90061 mod 60 gives 1 second, so
                                                // the text reads "1天1小时1分1秒". Exactly 86400000 ms is
                                                // not above a day, so it shows as 24 hours.
                                                findViewById<TextView>(R.id.tv_timer).text =
                                                        "距可入场时间：${
                                                            when {
                                                                millisUntilFinished > 86400000 -> {
                                                                    "${millisUntilFinished / 86400000}天${millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)}小时${millisUntilFinished / 1000 / 60 % 60}分${millisUntilFinished / 1000 % 60}秒"
                                                                }
                                                                millisUntilFinished > 3600000 -> {
                                                                    "${millisUntilFinished / (1000 * 60 * 60)}小时${millisUntilFinished / 1000 / 60 % 60}分${millisUntilFinished / 1000 % 60}秒"
                                                                }
                                                                else -> "${millisUntilFinished / 1000/ 60}分${millisUntilFinished / 1000 % 60}秒"
                                                            }
                                                        }"

                                            }
                                        }.start()

                                    }
                                }
                                // Statuses 2, 3 and 4 hide the rlbottomm bar. Unlike status 1,
                                // which hides only tv_pay, this leaves neither button visible if
                                // both sit in that bar.
                                2 -> {
                                    findViewById<FormView>(R.id.form9).setInfo("已核销")
                                    findViewById<LinearLayout>(R.id.rlbottomm).gone()
                                }
                                3 -> {
                                    findViewById<FormView>(R.id.form9).setInfo("已完成")
                                    findViewById<LinearLayout>(R.id.rlbottomm).gone()
                                }
                                4 -> {
                                    findViewById<FormView>(R.id.form9).setInfo("已过期")
                                    findViewById<LinearLayout>(R.id.rlbottomm).gone()
                                    findViewById<LinearLayout>(R.id.ll_qr).gone()
                                }
                                // A cancelled reservation also hides the pay time row and the QR
                                // section.
                                5 -> {
                                    findViewById<FormView>(R.id.form9).setInfo("已取消")
                                    findViewById<FormView>(R.id.form8).gone()
                                    findViewById<LinearLayout>(R.id.rlbottomm).gone()
                                    findViewById<LinearLayout>(R.id.ll_qr).gone()

                                }
                                else -> {
                                }
                            }

                        }
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // Session no longer valid: clear credentials and return to login
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else super.onError(code, msg)
                    dismissDialog()
                }
            })

    }

    private var timer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick from writing to tv_timer after the activity is destroyed.
        // timer stays null unless a status 1 order with a future start time was loaded.
        timer?.cancel()
    }
}
