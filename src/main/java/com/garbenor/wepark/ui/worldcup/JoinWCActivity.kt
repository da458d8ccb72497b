/*
 * Shows one competition's details, read from the launching Intent, and handles signing up and
 * paying for it. initView fills the banner, store list, cost lines and participant list, and
 * registers the activity as a PayUtil listener; onDestroy removes it again. initClick wires the
 * participant picker, the agreement page and the action button. Once the agreement box is ticked
 * and at least one participant is chosen, the button confirms the store, then either pays directly
 * when the price line reads free or lets PayDialog pick a pay type. pay sends the participants to
 * the server and routes the reply to Alipay, WeChat or the result page.
 */
package com.garbenor.wepark.ui.worldcup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible

import com.github.zackratos.ultimatebar.UltimateBar
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.dialog.ChooseStudentDialog
import com.garbenor.wepark.dialog.ConfirmShopDialog
import com.garbenor.wepark.dialog.ConfirmShopsDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_join_world_cup.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 *参赛报名页
 */
class JoinWCActivity : BaseActivity(), PayListener {

    /**
     * Read lazily from the "match" extra and cast without a check, so a launch without a
     * WorldCupBean under that key fails on first access, which is in initView.
     */
    internal val match: WorldCupBean by lazy {
        intent.getParcelableExtra<Parcelable>("match") as WorldCupBean
    }

    /**
     * Backing list for the banner adapter, filled once in initView from the match images.
     */
    private val bannerImg = arrayListOf<Banner>()
    private val bannerAdapter: HomeBannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }
    /**
     * Shared by the picker callback, the delete callback, the cost totals and pay; each change is
     * made in place on this list and followed by notifyDataSetChanged.
     */
    internal val students = arrayListOf<Student>()
    internal val studentAdapter = StudentAdapter(students, 3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join_world_cup)
        // initView runs first so the cost lines, including the free label, are set before any
        // click handler reads tv_price.
        initView()
        initClick()
    }

    fun initClick() {
        tv_add_student.clickDelay {
            // The picker gets the limit 3, the current selection and the match gender and age; its
            // result replaces the whole list rather than adding to it.
            ChooseStudentDialog.show(supportFragmentManager, 3, students, object : ChooseStudentDialog.ResultCallback {
                override fun checked(list: List<Student>) {
                    students.clear()
                    students.addAll(list)
                    studentAdapter.notifyDataSetChanged()
                }
            }, null, true, match.gender, match.age)
        }

        tv_action.setOnClickListener {
            // The agreement box is checked before the participant list, so an unticked box always
            // shows the agreement toast even with no participants.
            if (cb_rule.isChecked) {
                if (students.isEmpty()) {
                    myToast("请添加参赛人员")
                } else {
                    // Exactly one store opens the single-store confirmation with its cover, name,
                    // address and distance. A null list or any other size, including an empty one,
                    // goes to the multi-store dialog.
                    if (match.storeInfos != null && match.storeInfos?.size == 1) {
                        ConfirmShopDialog.show(supportFragmentManager,
                                match.storeInfos?.firstOrNull()?.storeCoverDrawing ?: "",
                                match.storeInfos?.firstOrNull()?.name ?: "",
                                match.storeInfos?.firstOrNull()?.address ?: "",
                                if (match.storeInfos?.firstOrNull()?.distance != null) "${match.storeInfos?.firstOrNull()?.distance}km" else "",
                                object : StringCallback {
                                    override fun onResult(rst: String) {
                                        // tv_price holds the free label only when initView found
                                        // cash, coin and class hours all missing or zero, so this
                                        // text comparison picks the free path, which pays with
                                        // type 3.
                                        if (tv_price.text == "免费") {
                                            pay(3)
                                        } else {
                                            PayDialog.show(supportFragmentManager, false, object : StringCallback {
                                                override fun onResult(rst: String) {
                                                    pay(rst.toInt())
                                                }
                                            }, students.size * (match.cash ?: "0.0").toDouble(),
                                                    students.size * (match.paiCoin
                                                            ?: "0.0").toDouble().toInt(),
                                                    students.size * (match.classHour
                                                            ?: "0.0").toDouble().toInt(),
                                                    null,
                                                    students.filter { it.isStudent == 0 }.isEmpty()
                                            )
                                        }
                                    }

                                }
                                , 2)
                    } else {
                        // Store names are joined one per line; a null store list gives null here,
                        // so the dialog gets an empty string.
                        val shopName = match.storeInfos?.joinToString("\n") { it.name }
                        ConfirmShopsDialog.show(supportFragmentManager, shopName ?: "", object : StringCallback {
                            override fun onResult(rst: String) {
                                if (tv_price.text == "免费") {
                                    pay(3)
                                } else {
                                    // Uses the same pay-type dialog and the same totals as the
                                    // single-store branch.
                                    PayDialog.show(supportFragmentManager, false, object : StringCallback {
                                        override fun onResult(rst: String) {
                                            pay(rst.toInt())
                                        }
                                    }, students.size * (match.cash
                                            ?: "0.0").toDouble(), students.size * (match.paiCoin
                                            ?: "0.0").toDouble().toInt(),
                                            students.size * (match.classHour
                                                    ?: "0.0").toDouble().toInt(),
                                            null,
                                            students.filter { it.isStudent == 0 }.isEmpty())
                                }
                            }

                        })
                    }

                }
            } else {
                myToast("请阅读并同意《参赛协议》")
            }
        }

        tv_rule.setOnClickListener {
            // The agreement page uses request code 1, the same code onActivityResult reacts to.
            startActivityForResult<H5Activity>(1, "title" to "参赛协议", "url" to match.contentOne)
        }
    }

    fun initView() {
        titleBar.titleView.text = title
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white, 0, 0, 0)
        UltimateBar.with(this)
                .statusDark(false)
                .create()
                .transparentBar()

        banner.setAdapter(bannerAdapter)
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter
        studentAdapter.setDelCallback(object : StringCallback {
            override fun onResult(rst: String) {
                students.removeAt(rst.toInt())
                studentAdapter.notifyDataSetChanged()
            }
        })

        val match = match
        // A missing or empty closing time is replaced with the end time in the bean itself, so
        // tv_deadline below shows the end time.
        if (match.registrationClosingTime.isNullOrEmpty()) {
            match.registrationClosingTime = match.endTime
        }
        if (match.storeInfos != null) {
            // Names are joined with commas and no trailing comma; stores A and B give "A,B".
            val buffer = StringBuffer()
            for (i in match.storeInfos!!.indices) {
                if (i == match.storeInfos!!.size - 1) {
                    buffer.append(match.storeInfos!![i].name)
                } else {
                    buffer.append(match.storeInfos!![i].name + ",")
                }
            }

            tv_shops.text = buffer
            // More than 20 characters of joined names shows the check-more link, which opens
            // CheckShopsDialog with the full list and type 4. With a null store list neither
            // branch runs, and the link keeps its layout visibility.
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



        // infoImg is split on commas, and each part becomes one banner URL.
        bannerImg.addAll(match.infoImg.split(",").mapIndexed { _, s -> Banner(url = s) })
        bannerAdapter.notifyDataSetChanged()

        tv_name.text = match.name
        tv_hot.text = match.heat.toString()
        tv_deadline.text = match.registrationClosingTime
        tv_start_time.text = match.startTime
        tv_end_time.text = match.endTime
        tv_age.text = "${match.age}岁"
        tv_sex.text = match.joinSex
        tv_city.text = "${match.province}|${match.city}"
        tv_play_address.text = match.address
        // Each cost line appears only for a non-null value that parses to a nonzero number. The
        // span colours the label prefix (3 or 4 characters) with textColor66 and bolds the rest.
        if (match.cash != null && match.cash.toDouble() != 0.0) {
            val content = String.format("支付：¥%s/人", match.cash)
            tv_price.text = SpanBuilder(content).color(this, 0, 3, R.color.textColor66).bold(3, content.length).build()
            tv_price.visible()
        }
        if (match.paiCoin != null && match.paiCoin.toDouble() != 0.0) {
            val content = String.format("玩湃币：%s币/人", match.paiCoin)
            tv_coin.text = SpanBuilder(content).color(this, 0, 4, R.color.textColor66).bold(4, content.length).build()
            tv_coin.visible()
        }
        if (match.classHour != null && match.classHour.toDouble() != 0.0) {
            val content = String.format("课时：%s课时/人", match.classHour)
            tv_course_time.text = SpanBuilder(content).color(this, 0, 3, R.color.textColor66).bold(3, content.length).build()
            tv_course_time.visible()
        }
        // If none of the three cost lines became visible, the price line shows the free label that
        // the payment paths compare against.
        if (tv_coin.visibility == View.GONE && tv_price.visibility == View.GONE && tv_course_time.visibility == View.GONE) {
            tv_price.visible()
            tv_price.text = "免费"
        }

        // Paired with removePayListener in onDestroy.
        PayUtil.addPayListener(this)
    }

    /**
     * Posts the match id, the participant list serialized by Gson and the chosen pay type.
     */
    private fun pay(payType: Int, coursePaymentId: String? = null) {
        HttpManager.paymentWorldCup(match.id, Gson().toJson(students), payType)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        // The reply is cast to a nullable PayInfo; the Alipay branch falls back to
                        // an empty orderInfo, while the WeChat branch requires data to be
                        // non-null.
                        data as PayInfo?
                        when (payType) {
                            // Type 2 hands orderInfo to Alipay. Types 3 and 4 need no outside
                            // payment, so an EmptyEvent(3) is posted and success is handled at
                            // once. Any other type goes to WeChat.
                            2 -> {
                                PayUtil.aliPay(this@JoinWCActivity, data?.orderInfo ?: "")

                            }
                            3, 4 -> {
                                EventBus.getDefault().post(EmptyEvent(3))
                                onPaySuccess()
                            }
                            else -> {
                                PayUtil.initWeChatPay(this@JoinWCActivity, "YOUR_WECHAT_APP_ID")
                                PayUtil.weChatPay(data!!)

                            }
                        }

                        // The loading dialog is dismissed after routing, whatever the pay type.
                        dismissDialog()
                    }

                    // Default toasts are turned off; onError decides what the user sees.
                    override fun isShowToast(): Boolean {
                        return false
                    }


                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 are handled as an expired login: the result page
                        // opens, token and userId are removed from preferences, the application's
                        // exit runs and the login screen starts. Other codes keep the base
                        // handling and open the failure page with the server message.
                        if (code == 700 || code == 600) {
                            startActivityForResult<PayResultActivity>(1, "type" to 20, "msg" to "登录已失效")
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            startActivityForResult<PayResultActivity>(1, "type" to 20, "msg" to msg)
                        }
                        dismissDialog()
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initView, then calls PayUtil.unregisterApp.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }


    override fun onPaySuccess() {
        // Type 19 opens the success result page, and this page finishes.
        startActivityForResult<PayResultActivity>(1, "type" to 19)
        finish()
    }


    override fun onPayError(msg: String) {
        // Type 20 opens the failure page without finishing this one, so a RESULT_OK from it
        // reaches onActivityResult here.
        startActivityForResult<PayResultActivity>(1, "type" to 20)
    }

    /**
     * Cancelling does nothing; the page and its selection stay as they are.
     */
    override fun onPayCancel() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is shared by the rule page and the result pages. A RESULT_OK from them
        // restarts payment when the rules are agreed and a participant is added, 500 ms later,
        // using the same free/paid choice as the action button.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && cb_rule.isChecked && students.isNotEmpty()) {
            tv_action.postDelayed({
                if (tv_price.text == "免费") {
                    pay(3)
                } else {
                    PayDialog.show(supportFragmentManager, false, object : StringCallback {
                        override fun onResult(rst: String) {
                            pay(rst.toInt())
                        }
                    }, students.size * (match.cash
                            ?: "0.0").toDouble(), students.size * (match.paiCoin
                            ?: "0.0").toDouble().toInt(),
                            students.size * (match.classHour
                                    ?: "0.0").toDouble().toInt(),
                            null,
                            students.filter { it.isStudent == 0 }.isEmpty())
                }
            }, 500)
        }
    }

}
