/*
 * Shows a course's details and lets the user pick a lesson package, students and a coupon, then
 * pay to join or renew it. initView fills the banner, texts and lesson-count grid from the Course
 * in the intent, then calls refreshPrice. refreshPrice recomputes payCoin and payPrice from the
 * checked Lesson times the student count and refetches coupons through getCoupon. The action
 * button leads through ConfirmShopDialog and PayDialog into pay, which makes one of two server
 * calls depending on whether a paymentId extra exists. Payment outcomes arrive through PayListener
 * callbacks registered with PayUtil in initView and removed in onDestroy, and an EmptyEvent with
 * code 5 closes the screen.
 */
package com.garbenor.wepark.ui.course

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.network.entity.Lesson
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.LessonCountAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.dialog.ChooseCouponDialog
import com.garbenor.wepark.dialog.ChooseStudentDialog
import com.garbenor.wepark.dialog.ConfirmShopDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_join_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColorResource

/**
 * Implements PayListener so PayUtil can report results of the payment flows started in pay. State
 * shared by every price refresh and payment: the checked index of lessonCountAdapter, students,
 * chooseCouponId/chooseCouponMoney and payPrice/payCoin.
 */
class JoinCourseActivity : TransparentStatusBarActivity(), PayListener {
    /**
     * 是否是续课
     */
    val isContinue by lazy {
        try {
            intent.getBooleanExtra("isContinue", false)
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Forwarded unchanged to paymentCourse; it is null when the extra is absent.
     */
    private val orderId by lazy {
        intent.getStringExtra("orderId")
    }

    /**
     * Backing list owned by bannerAdapter; initView fills it from course.detailDrawing and must
     * notify the adapter afterwards.
     */
    private val bannerImg = ArrayList<Banner>()
    private val bannerAdapter by lazy {
        HomeBannerAdapter(
            bannerImg,
            this@JoinCourseActivity
        )
    }
    /**
     * When non-empty, the button reads 立即支付 and pay uses HttpManager.payment with this id instead
     * of paymentCourse.
     */
    private val paymentId by lazy {
        intent.getStringExtra("paymentId")
    }
    val course by lazy {
        // The !! makes the first access fail if the Parcelable extra is missing; initView is the
        // first reader.
        intent.getParcelableExtra<Course>("course")!!
    }

    /**
     * Class-hour count to preselect; 0 keeps the adapter's default selection. For lessons with
     * class hours [10, 20, 40] and courseCount 20, the grid starts on index 1.
     */
    private val courseCount by lazy {
        intent.getIntExtra("courseCount", 0)
    }
    override fun setContentView() = R.layout.activity_join_course

    /**
     * Each result handler below reprices from course.list[lessonCountAdapter.checked], so that
     * index must always point into course.list.
     */
    override fun initClick() {
        clickDelay(tv_add_student) {
            ChooseStudentDialog.show(
                supportFragmentManager,
                1,
                students,
                callback = object : ChooseStudentDialog.ResultCallback {
                    // Replaces the selection with the dialog's list. Passing false resets any
                    // chosen coupon and refetches coupons, because the total depends on the
                    // student count.
                    override fun checked(list: List<Student>) {
                        students.clear()
                        students.addAll(list)
                        studentAdapter.notifyDataSetChanged()
                        refreshPrice(course!!.list[lessonCountAdapter.checked], false)
                    }
                }
            )
        }
        clickDelay(tv_coupon) {
            // The dialog gets the current coupon list and selected id. Its callback returns the
            // chosen id as a string, which toLong parses.
            val dialog = ChooseCouponDialog()
            dialog.arguments = bundleOf(
                "list" to couponList,
                "checked" to chooseCouponId
            )
            dialog.callback = object : StringCallback {
                override fun onResult(rst: String) {
                    chooseCouponId = rst.toLong()
                    // If no coupon has that id, the discount falls back to 0.0. Passing true keeps
                    // the coupon and skips refetching the list.
                    val coupon = couponList.firstOrNull { it.id == chooseCouponId }
                    chooseCouponMoney = (coupon?.favorable ?: "0.0").toDouble()
                    tv_coupon.text = "-${coupon?.favorable}元"
                    refreshPrice(course!!.list[lessonCountAdapter.checked], true)
                }
            }
            dialog.showAllowingStateLoss(supportFragmentManager, "coupon")
        }
        clickDelay(tv_action) {
            // At least one student must be selected before confirming.
            if (students.isEmpty()) {
                myToast("请选择运动营成员")
                return@clickDelay
            }
            // The store is confirmed first; only its callback opens PayDialog. PayDialog's string
            // result is parsed into the payType handed to pay: 2 and 3 are handled specially
            // there, and any other value goes to PayUtil.weChatPay.
            ConfirmShopDialog.show(
                supportFragmentManager,
                course?.storeCoverDrawing ?: "",
                course!!.storeName,
                course!!.storeAddress,
                if (course!!.distance == null) "" else "${course!!.distance}km", object :
                    StringCallback {
                    override fun onResult(rst: String) {
                        PayDialog.show(supportFragmentManager, false, object : StringCallback {
                            override fun onResult(rst: String) {
                                pay(rst.toInt())
                            }
                        }, payPrice, payCoin)
                    }

                })
        }
    }

    /**
     * Order matters here. The label list and preselected index must be set before the first
     * refreshPrice. The course's own student is added before pricing so the multiplier includes
     * it.
     */
    override fun initView() {
        banner.setAdapter(bannerAdapter)

        // Renewal mode hides adding students and disables deletion, so the student set stays as
        // supplied with the course.
        if (isContinue) {
            tv_action.text = "续课"
            tv_add_student.invisible()
            studentAdapter.delable = false
        }
        if (!paymentId.isNullOrEmpty()) {
            tv_action.text = "立即支付"
        }
        rv_lesson_count.layoutManager = GridLayoutManager(this, 3)
        rv_student.layoutManager = LinearLayoutManager(this@JoinCourseActivity)
        rv_student.adapter = studentAdapter
        // The adapter reports the position to remove as a string. Removing a student changes the
        // multiplier, so the price and coupons are refreshed.
        studentAdapter.setDelCallback(object : StringCallback {
            override fun onResult(rst: String) {
                students.removeAt(rst.toInt())
                studentAdapter.notifyDataSetChanged()
                refreshPrice(course!!.list[lessonCountAdapter.checked], false)
            }

        })
        course?.let { course ->
            bannerImg.addAll(course.detailDrawing.split(",").map {
                Banner(url = it)
            })
            bannerAdapter.notifyDataSetChanged()
            banner.setCurrentItem(1)
            tv_name.text = course.name
            // Weekdays are joined with 、 after the 每 prefix; a null times list leaves tv_time with
            // null text.
            tv_week.text = "每" + course.weeks.joinToString("、") { it }
            tv_time.text = course.times?.joinToString(" | ")
            tv_shop.text = course.storeName
            tv_address.text = course.storeAddress
            // One label per Lesson in the same order, so an adapter index maps straight into
            // course.list.
            arrayListOf.addAll(course.list.map {
                it.classHours.toString() + "课时"
            })
            if (courseCount != 0) {
                // Takes the first lesson whose classHours equals courseCount; no match gives -1
                // and leaves the default checked index.
                val indexOf = course.list.map { it.classHours }.indexOf(courseCount)
                if (indexOf >= 0) lessonCountAdapter.checked = indexOf
            }
            rv_lesson_count.adapter = lessonCountAdapter
            // The checked index is updated before pricing because pay, onPaySuccess and the dialog
            // callbacks read lessonCountAdapter.checked later.
            lessonCountAdapter.setOnItemClickListener { _, i ->
                lessonCountAdapter.checked = i
                refreshPrice(course.list[i], false)
                lessonCountAdapter.notifyDataSetChanged()
            }
            // A course carrying a student with an id has that student preselected; the id is
            // copied into stuId first.
            if (!course.student.id.isNullOrEmpty()) {
                course.student.stuId = course.student.id
                students.add(course.student)
                studentAdapter.notifyDataSetChanged()
            }
            refreshPrice(course.list[lessonCountAdapter.checked], false)
            // Type 2 shows the validity period from course.time and hides the count group. Type 3
            // hides both the count and time blocks. Any other type only gets the regular tag.
            when (course.type) {
                2 -> {
                    gp_count.gone()
                    mll_class_yxq.visible()
                    mtv_class_yxq.text = course.time
                    mtvtag.text = "假期班"
                }
                3 -> {
                    gp_count.gone()
                    mll_class_yxq.visible()
                    mtvtag.text = "体验课"
                    cl_time.gone()
                }
                else -> {
                    mtvtag.text = "常规班"
                }
            }
        }
        // Both registrations are undone in onDestroy.
        PayUtil.addPayListener(this)
        EventBus.getDefault().register(this)


    }

    /**
     * Label list shared with lessonCountAdapter; it is declared before the adapter so it is
     * initialized first.
     */
    private val arrayListOf = arrayListOf<String>()

    /**
     * Its checked index is the single source for which Lesson is priced and paid.
     */
    val lessonCountAdapter = LessonCountAdapter(arrayListOf)

    /**
     * The size multiplies per-lesson prices, and ids are joined with ; for the payment requests.
     */
    val students = ArrayList<Student>()

    val studentAdapter = StudentAdapter(students, 2)

    /**
     * 0L means no coupon is chosen; in that case the payment path sends coupon flag 2, otherwise
     * 1.
     */
    var chooseCouponId = 0L
    var chooseCouponMoney = 0.0
    val couponList = ArrayList<Coupon>()

    /**
     * Closes the screen when EmptyEvent code 5 is posted; other codes are ignored.
     */
    @Subscribe
    fun onSwitch(e: EmptyEvent) {
        when (e.code) {
            5 -> finish()
        }
    }

    /**
     * Last computed totals, shown in PayDialog and sent by pay; payPrice already has the coupon
     * subtracted.
     */
    var payPrice = 0.0
    var payCoin = 0
    /**
     * Multiplies the lesson's per-student prices by the student count, treating an empty selection
     * as one. Example: paymentPrice 100.0, two students and a 30.0 coupon with changeByCoupon true
     * gives 200.0 - 30.0 = 170.0. Null data changes nothing.
     */
    fun refreshPrice(data: Lesson?, changeByCoupon: Boolean = false) {
        val i = if (students.size == 0) 1 else students.size
        data?.let { data ->
            payCoin = data.playPaiCoin * i
            // Zero coins hides the coin line.
            if (payCoin == 0) {
                tv_coin_price.gone()
            } else {
                tv_coin_price.visible()
                tv_coin_price.text = SpanBuilder(String.format("玩湃币：%d币", payCoin))
                    .color(this, 0, 4, R.color.textColor).build()
            }
            // A missing or zero cash price hides the crossed-out line and returns before payPrice,
            // coupons or tv_price are touched.
            if (data.paymentPrice == 0.0 || data.paymentPrice == null) {
                tv_vip_price.gone()
                return
            }
            payPrice = data.paymentPrice!! * i
            if (!changeByCoupon) {
                //如果是因为选择了优惠卷而更新的支付信息 则不在重新获取优惠卷
                chooseCouponMoney = 0.0
                chooseCouponId = 0L
                // getCoupon receives the pre-discount total for this selection; its response may
                // reset the coupon again.
                getCoupon(payPrice)
            }
            // Subtraction goes through sub so decimal prices don't pick up binary rounding
            // remainders.
            payPrice = sub(payPrice, chooseCouponMoney)
            tv_price.text = String.format("¥%s", payPrice.toString())
            // If the paid price does not exceed vipPrice, the original price is shown struck
            // through, provided it exists and differs. Otherwise the VIP price is shown. Both are
            // scaled by the student count.
            if (data.paymentPrice!! <= (data.vipPrice ?: 0.0)) {
                //不是会员价
                if ((data.originalPrice ?: 0.0) == 0.0 || data.originalPrice == data.paymentPrice) {
                    tv_vip_price.gone()
                } else {
                    tv_vip_price.text = String.format("¥%.2f", (data.originalPrice ?: 0.0) * i)
                    tv_vip_price.textColorResource = R.color.textColor66
                    tv_vip_price.paintFlags = tv_vip_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                if ((data.vipPrice ?: 0.0) == 0.0) {
                    tv_vip_price.gone()
                } else {
                    tv_vip_price.text =
                        SpanBuilder(String.format("会员价：¥%s", ((data.vipPrice ?: 0.0) * i).toString()))
                            .color(this, 0, 4, R.color.textColor).build()
                }
            }
        }
    }

    /**
     * Converting through toString keeps each double's shortest decimal form, so 0.3 minus 0.1
     * yields 0.2 rather than 0.19999999999999998.
     */
    private fun sub(d1: Double, d2: Double): Double {
        return BigDecimal(d1.toString()).subtract(BigDecimal(d2.toString())).toDouble()
    }

    /**
     * Asks the server for coupons usable on this course at the given price and the app's stored
     * location. On success it replaces couponList.
     */
    fun getCoupon(price: Double) {
        HttpManager.queryAvailableCouponList(
            course!!.id,
            price,
            WeparkApplication.lat,
            WeparkApplication.lon
        )
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun isShowToast() = true

                override fun onSuccess(msg: String?, data: Any?) {
                    // Unchecked cast of the response; null is treated as an empty list.
                    val list = data as ArrayList<Coupon>?
                    couponList.clear()
                    couponList.addAll(list ?: arrayListOf<Coupon>())
                    if (!couponList.map { it.id }.contains(chooseCouponId)) {
                        //当前的优惠卷不在可用卷列表里，重置优惠卷信息
                        chooseCouponId = 0L
                        chooseCouponMoney = 0.0
                        tv_coupon.text = "去选择"
                    }
                    // The coupon row is hidden when nothing is available; otherwise the count
                    // shows as (N张可用).
                    cl_coupon.visibility = if (list.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        tv_coupon_count.text = "(" + list.size + "张可用)"
                        View.VISIBLE
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 mean the login has expired: stored token and userId are
                    // removed, the app exits through WeparkApplication.exit, and the login screen
                    // opens.
                    if (code == 700 || code == 600) {
                        //token失效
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

    /**
     * For payType 3 (coins), payment sends amount 0.0 plus payCoin, and paymentCourse sends
     * payCoin as the amount. For other types, payment sends payPrice, while paymentCourse sends
     * payPrice plus chooseCouponMoney along with the coupon id. Example: payPrice 170.0 with a
     * 30.0 coupon sends 200.0.
     */
    fun pay(payType: Int) {
        if (!paymentId.isNullOrEmpty()) {
            //根据paymentId 支付
            HttpManager.payment(
                payType,
                course!!.id,
                paymentId!!,
                course!!.list[lessonCountAdapter.checked].classHours,
                students.joinToString(";") { it.id ?: "" },
                if (chooseCouponId == 0L) 2 else 1,
                chooseCouponId,
                if (payType == 3) 0.0 else payPrice,
                if (payType == 3) payCoin else null
            ).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@JoinCourseActivity) {
                    override fun isShowToast() = false

                    override fun onSuccess(msg: String?, data: Any?) {
                        // orderInfo feeds payType 2. Other non-coin types hand the whole object to
                        // weChatPay, which requires it non-null.
                        val info = data as PayInfo?
                        when (payType) {
                            2 -> {
                                //支付宝
                                PayUtil.aliPay(this@JoinCourseActivity, info?.orderInfo ?: "")
                            }
                            // Coin payments complete immediately: EmptyEvent(3) is posted and
                            // onPaySuccess opens the result screen.
                            3 -> {
                                //玩湃币支付
                                EventBus.getDefault().post(EmptyEvent(3))
                                onPaySuccess()
                            }
                            else -> {
                                PayUtil.initWeChatPay(
                                    this@JoinCourseActivity,
                                    "YOUR_WECHAT_APP_ID"
                                )
                                PayUtil.weChatPay(info!!)
                            }
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            // Opens the failure result (type 4, or 12 for renewal) with request
                            // code 1 before the session is cleared.
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to (if (!isContinue) 4 else 12), "msg" to "登录已失效"
                            )
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            // On other errors the base handler runs first, then the failure result
                            // opens with the server's message.
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to (if (!isContinue) 4 else 12), "msg" to msg
                            )
                        }
                        dismissDialog()
                    }
                })
        } else {
            HttpManager.paymentCourse(
                payType,
                course!!.id,
                course!!.list[lessonCountAdapter.checked].id,
                if (payType == 3) payCoin.toDouble() else (payPrice + chooseCouponMoney),
                students.joinToString(";") { it.id ?: "" },
                chooseCouponId,
                orderId
            ).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@JoinCourseActivity) {
                    override fun isShowToast() = false

                    override fun onSuccess(msg: String?, data: Any?) {
                        val info = data as PayInfo?
                        if (chooseCouponId != 0L) {
                            //发起支付后成功使用优惠卷，所以需要更新当前可用优惠卷
                            getCoupon(payPrice)
                        }
                        // Same dispatch as the payment branch: 2 goes to aliPay with orderInfo, 3
                        // completes as a coin payment, anything else goes to weChatPay.
                        when (payType) {
                            2 -> {
                                //支付宝
                                PayUtil.aliPay(this@JoinCourseActivity, info?.orderInfo ?: "")
                            }
                            3 -> {
                                //玩湃币支付
                                EventBus.getDefault().post(EmptyEvent(3))
                                onPaySuccess()
                            }
                            else -> {
                                PayUtil.initWeChatPay(
                                    this@JoinCourseActivity,
                                    "YOUR_WECHAT_APP_ID"
                                )
                                PayUtil.weChatPay(info!!)
                            }
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Same expired-login handling as the payment branch.
                        if (code == 700 || code == 600) {
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to (if (!isContinue) 4 else 12), "msg" to "登录已失效"
                            )
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            startActivityForResult<PayResultActivity>(
                                1,
                                "type" to (if (!isContinue) 4 else 12), "msg" to msg
                            )
                        }
                        dismissDialog()
                    }
                })
        }
    }

    /**
     * Shows the success result (type 3, or 11 for renewal) with the paid lesson's id, then closes
     * this screen.
     */
    override fun onPaySuccess() {
        startActivityForResult<PayResultActivity>(
            1,
            "type" to (if (!isContinue) 3 else 11),
            "lessonId" to course!!.list[lessonCountAdapter.checked].id
        )
        finish()
    }

    /**
     * Cancelling leaves the selection and chosen coupon untouched.
     */
    override fun onPayCancel() {
    }

    /**
     * Shows the failure result, then clears the coupon and reprices; passing false also refetches
     * coupons.
     */
    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(
            1,
            "type" to (if (!isContinue) 4 else 12)
        )
        chooseCouponId = 0L
        chooseCouponMoney = 0.0
        refreshPrice(course!!.list[lessonCountAdapter.checked], false)
    }

    /**
     * When the result screen opened with request code 1 returns RESULT_OK, PayDialog reappears
     * after a 500 ms delay with the current totals.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            //延迟后重新弹出支付方式选择
            tv_action.postDelayed({
                    PayDialog.show(supportFragmentManager, false, object : StringCallback {
                        override fun onResult(rst: String) {
                            pay(rst.toInt())
                        }
                    }, payPrice, payCoin)
                }, 500)
        }
    }

    /**
     * Undoes initView's registrations so PayUtil and EventBus no longer call into this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
        EventBus.getDefault().unregister(this)
    }
}
