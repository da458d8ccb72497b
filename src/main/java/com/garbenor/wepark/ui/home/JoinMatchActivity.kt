/*
 * Shows the details of one activity (a Match taken from the launching intent), lets the user pick
 * participants and then pays the sign-up fee for all of them. initView fills the banner, store
 * list, prices and text from the match, and initClick runs the flow: choose students, confirm the
 * store or stores, choose a pay type in PayDialog, then call pay. pay sends the request through
 * HttpManager and, depending on the pay type, hands off to Alipay or WeChat through PayUtil or
 * treats the payment as done. Results come back through the PayListener callbacks, which open
 * PayResultActivity with request code 1; onActivityResult reopens the pay dialog when that screen
 * returns RESULT_OK. The students list is shared by the adapter, the dialogs and the payment
 * request, so every change to it is followed by notifyDataSetChanged.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Parcelable

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible

import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.dialog.ChooseStudentDialog
import com.garbenor.wepark.dialog.ConfirmShopDialog
import com.garbenor.wepark.dialog.ConfirmShopsDialog
import com.garbenor.wepark.dialog.CoursePayDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.network.entity.PayCourse
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_join_match.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 参与活动
 */
class JoinMatchActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * Read lazily from the "match" extra on first use, so it is only touched after the intent
     * exists; a missing or non-Match extra makes the cast throw.
     */
    val match: Match by lazy { intent.getParcelableExtra<Parcelable>("match") as Match }

    /**
     * Backing list for bannerAdapter, which holds this same list, so initView fills it in place
     * and then notifies the adapter.
     */
    private val bannerImg = arrayListOf<Banner>()
    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(
            bannerImg,
            this
        )
    }
    /**
     * Selected participants, shared by reference with studentAdapter; the chooser dialog, the
     * price totals and the JSON sent by pay all read this list.
     */
    val students: ArrayList<Student> = arrayListOf()
    val studentAdapter = StudentAdapter(students, 3)


    override fun setContentView(): Int = R.layout.activity_join_match

    override fun initClick() {
        // The chooser gets the current selection and its result replaces the list entirely.
        // filterReal is true only when match.isReal is 1.
        tv_add_student.clickDelay {
            ChooseStudentDialog.show(
                supportFragmentManager,
                type = 2,
                students = students,
                callback = object : ChooseStudentDialog.ResultCallback {
                    override fun checked(list: List<Student>) {
                        students.clear()
                        students.addAll(list)
                        studentAdapter.notifyDataSetChanged()
                    }
                },
                filterReal = match.isReal == 1
            )
        }

        // No students shows a toast. Exactly one store shows its details for confirmation. Any
        // other case, including null or empty storeInfos, shows all store names joined by
        // newlines. Both confirmations open PayDialog, whose string result is parsed as the pay
        // type.
        tv_action.clickDelay {
            if (students.isEmpty()) {
                myToast("请添加活动人员")
            } else if (match.storeInfos?.size == 1) {
                match.storeInfos?.firstOrNull()?.let {
                    ConfirmShopDialog.show(
                        supportFragmentManager,
                        it.storeCoverDrawing ?: "",
                        it.name ?: "",
                        it.address ?: "",
                        if (it.distance != null) "${it.distance}km" else "",
                        object : StringCallback {
                            override fun onResult(rst: String) {
                                PayDialog.show(
                                    supportFragmentManager,
                                    isVip = false,
                                    callback = object : StringCallback {
                                        override fun onResult(rst: String) {
                                            pay(rst.toInt())
                                        }
                                    },
                                    price = students.size * (match.cashPrice
                                        ?: "0.0").toDouble(),
                                    coin = students.size * (match.playPaiCoin
                                        ?: "0").toInt(),
                                    course = students.size * (match.classPrice ?: "0").toInt(),
                                    courseEnable = students.filter { it.isStudent == 0 }.isEmpty()
                                )
                            }
                        })
                }
            } else {
                ConfirmShopsDialog.show(
                    supportFragmentManager,
                    match.storeInfos?.joinToString("\n") { it.name } ?: "",
                    object : StringCallback {
                        override fun onResult(rst: String) {
                            PayDialog.show(
                                supportFragmentManager,
                                isVip = false,
                                callback = object : StringCallback {
                                    override fun onResult(rst: String) {
                                        pay(rst.toInt())
                                    }
                                },
                                price = students.size * (match.cashPrice
                                    ?: "0.0").toDouble(),
                                coin = students.size * (match.playPaiCoin
                                    ?: "0").toInt(),
                                course = students.size * (match.classPrice ?: "0").toInt(),
                                courseEnable = students.filter { it.isStudent == 0 }.isEmpty()
                            )
                        }
                    })
            }
        }
    }


    /**
     * The views and adapters are wired first, then filled from match, and last this activity
     * registers as a pay listener.
     */
    override fun initView() {
        banner.setAdapter(bannerAdapter)

        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter
        // The adapter reports the deleted row's position as a string, which is parsed and removed
        // from the shared list.
        studentAdapter.setDelCallback(object : StringCallback {
            override fun onResult(rst: String) {
                students.removeAt(rst.toInt())
                studentAdapter.notifyDataSetChanged()
            }
        })

        // Builds "A,B,C" with no trailing comma by appending a separator after every name except
        // the last.
        match.storeInfos?.apply {
            val buffer = StringBuffer()
            for (i in this.indices) {
                if (i == this.size - 1) {
                    buffer.append(this[i].name)
                } else buffer.append(this[i].name + ",")
            }
            //显示店铺名称
            tv_shops.text = buffer
            //店铺过多显示更多
            if (buffer.length > 40) {
                mtvcheckmore.visible()
                mtvcheckmore.clickDelay {
                    CheckShopsDialog().apply {
                        arguments = bundleOf().apply {
                            putString("shopinfo", buffer.toString())
                        }
                    }.showAllowingStateLoss(
                        supportFragmentManager, "checkshops"
                    )
                }
            } else {
                mtvcheckmore.gone()
            }
        }
        // imgs is a comma-separated string, and each piece becomes one banner entry.
        match.imgs.split(",").map { Banner(url = it) }.apply {
            bannerImg.addAll(this)
        }
        bannerAdapter.notifyDataSetChanged()


        //填充数据
        tv_name.text = match.name
        tv_condition.text = match.condition + "参与"
        tv_address.text = "${match.storeName}(${match.storeAddress})"
        tv_deadline.text = match.registerEndTime
        tv_start_time.text = match.startTime
        tv_end_time.text = match.endTime
        tv_age.text = match.age
        tv_city.text = "${match.province}|${match.city}"
        tv_play_address.text = match.address

        match.cashPrice?.let {
            if (it.toDouble() != 0.0) {
                val text = "支付：¥%s/人".format(it)
                tv_price.text = SpanBuilder(text)
                    .color(this, 0, 3, R.color.textColor66)
                    .bold(3, text.length)
                    .build()
                tv_price.visible()
            }
        }
        // Same pattern, but the label is four characters long and the value must parse as an
        // integer.
        match.playPaiCoin?.let {
            if (it.toInt() != 0) {
                val text = "玩湃币：%s币/人".format(it)
                tv_coin.text = SpanBuilder(text)
                    .color(this, 0, 4, R.color.textColor66)
                    .bold(4, text.length)
                    .build()
                tv_coin.visible()
            }
        }
        // The course-hours label is three characters, matching the span offsets.
        match.classPrice?.let {
            if (it.toInt() != 0) {
                val text = "课时：%s课时/人".format(it)
                tv_course_time.text = SpanBuilder(text)
                    .color(this, 0, 3, R.color.textColor66)
                    .bold(3, text.length)
                    .build()
                tv_course_time.visible()
            }
        }

        tv_introduce.text = match.introduction

        // The listener is removed again in onDestroy.
        PayUtil.addPayListener(this)
    }


    /**
     * This works in two phases for pay type 4. Without a coursePaymentId it first fetches the
     * usable course-payment records, lets the user pick one, and then calls itself again with that
     * id. Every other type, or type 4 with an id, goes straight to the payment request.
     */
    fun pay(payType: Int, coursePaymentId: String? = null) {

        if (payType == 4 && coursePaymentId == null) {
            HttpManager.paymentCompetitionCourseList(
                match.id
            ).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<PayCourse>>(this@JoinMatchActivity) {
                    override fun onSuccess(msg: String?, data: List<PayCourse>?) {
                        val payCourse = arrayListOf<PayCourse>()
                        payCourse.addAll(data ?: arrayListOf())
                        // An empty or null list stops the flow here with a toast.
                        if (payCourse.isEmpty()) {
                            myToast("暂无可用课时")
                        } else {
                            CoursePayDialog.show(
                                supportFragmentManager,
                                callback = object : StringCallback {
                                    override fun onResult(rst: String) {
                                        // The chosen record id makes the recursive call take the
                                        // payment branch below.
                                        pay(payType, rst)
                                    }
                                },
                                course = students.size * (match.classPrice
                                    ?: "0").toInt(),
                                courseList = payCourse
                            )
                        }

                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // For codes 700 and 600 the stored token and userId are removed, the
                        // application's exit runs, and the login screen opens. Other codes fall
                        // back to the default handling.
                        if (code == 700 || code == 600) {
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId")
                                .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
        } else {
            // The whole participant list is sent as JSON, together with the optional
            // course-payment id.
            HttpManager.paymentCompetition(
                payType,
                match.id,
                Gson().toJson(students),
                coursePaymentId = coursePaymentId
            ).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<PayInfo>(this@JoinMatchActivity) {
                    override fun onSuccess(msg: String?, data: PayInfo?) {
                        // Type 2 passes the returned orderInfo to Alipay, and types 3 and 4 count
                        // as paid at once and post EmptyEvent(3). Any other type goes to WeChat
                        // pay, which needs a non-null response because of the !! operator.
                        when (payType) {
                            2 -> {
                                val order = data?.orderInfo ?: ""
                                PayUtil.aliPay(this@JoinMatchActivity, order)
                            }
                            3, 4 -> {
                                EventBus.getDefault().post(EmptyEvent(3))
                                onPaySuccess()
                            }
                            else -> {
                                PayUtil.initWeChatPay(
                                    this@JoinMatchActivity,
                                    "YOUR_WECHAT_APP_ID"
                                )
                                PayUtil.weChatPay(data!!)
                            }
                        }

                        dismissDialog()
                    }

                    // Returns false here, unlike the course-list request above, which returns
                    // true.
                    override fun isShowToast(): Boolean = false

                    override fun onError(code: Int, msg: String) {
                        // The session handling matches the course-list request, but
                        // PayResultActivity is first opened with a message.
                        if (code == 700 || code == 600) {
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to 8,
                                "msg" to "登录已失效"
                            )
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId")
                                .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            // After the default handling, the server message is shown on the
                            // result screen, type 8.
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to 8,
                                "msg" to msg
                            )
                        }
                        dismissDialog()
                    }
                })
        }
    }


    /**
     * When PayResultActivity, started with request code 1, returns RESULT_OK, the pay dialog
     * reopens after a 500 ms delay posted on tv_action, with the same per-participant totals.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            //支付

            tv_action.postDelayed({
                PayDialog.show(
                    supportFragmentManager,
                    isVip = false,
                    callback = object : StringCallback {
                        override fun onResult(rst: String) {
                            pay(rst.toInt())
                        }
                    },
                    price = students.size * (match.cashPrice ?: "0.0").toDouble(),
                    coin = students.size * (match.playPaiCoin ?: "0").toInt(),
                    course = students.size * (match.classPrice ?: "0").toInt()
                )
            }, 500)

        }
    }

    /**
     * Pairs with addPayListener in initView so that PayUtil keeps no callback to this activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }

    /**
     * Reached directly for pay types 3 and 4, and through PayUtil for the external payment flows.
     * It shows the result screen as type 7 and closes this activity.
     */
    override fun onPaySuccess() {
        startActivityForResult<PayResultActivity>(
            1,
            "type" to 7
        )
        finish()
    }

    /**
     * Failures open the result screen as type 8 and leave this activity open.
     */
    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(
            1,
            "type" to 8
        )
    }

    /**
     * Cancelling a payment does nothing, so the user stays on this screen and can start again.
     */
    override fun onPayCancel() {
    }
}
