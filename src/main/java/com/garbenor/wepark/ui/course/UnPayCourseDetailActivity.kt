/*
 * Shows an unpaid course order, loaded by the "id" and "orderId" intent extras, and lets the user
 * pay for it. initView sets up the lists, registers with PayUtil and EventBus, and calls
 * getDetail. DetailSubscriber fills the banner, course info, lesson-hours option, prices and tags,
 * then starts the student request handled by StudentListSubscriber. The action button, wired only
 * after the detail loads, opens PayDialog; the chosen payment type goes to pay, whose
 * PaySubscriber hands off to Alipay or WeChat or finishes a coin payment directly. The PayListener
 * callbacks open PayResultActivity, and onDestroy undoes both registrations.
 */
package com.garbenor.wepark.ui.course

import android.app.Activity
import android.content.Intent
import android.graphics.Paint

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.JoinedCourse
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.LessonCountAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil

import kotlinx.android.synthetic.main.activity_join_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class UnPayCourseDetailActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * A missing extra becomes an empty string and is still sent to registeredData.
     */
    private val id: String by lazy {
        intent.getStringExtra("id") ?: ""
    }
    private val orderId: String by lazy {
        intent.getStringExtra("orderId") ?: ""
    }

    /**
     * Stays null until DetailSubscriber succeeds; pay and chosenLesson dereference it with !!, and
     * both are reachable only through the click handler attached after it is set.
     */
    private var course: JoinedCourse? = null

    override fun setContentView(): Int = R.layout.activity_join_course

    /**
     * Left empty because the action button's handler needs the loaded course and is set in
     * DetailSubscriber.
     */
    override fun initClick() {

    }

    private val bannerImg = arrayListOf<Banner>()
    private val bannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }

    /**
     * Labels for the lesson-hours list; lessonCountAdapter wraps this same list, so entries added
     * later appear once the adapter is attached.
     */
    private val arrayListOf = arrayListOf<String>()
    private val lessonCountAdapter = LessonCountAdapter(arrayListOf)

    /**
     * Holds only the students already on this order, filled by StudentListSubscriber; pay joins
     * their ids.
     */
    private val students = arrayListOf<Student>()
    private val studentAdapter = StudentAdapter(students, 1)

    override fun initView() {
        banner.setAdapter(bannerAdapter)

        tv_action.text = "立即支付"

        // invisible keeps the layout space, and with delable off the order's students cannot be
        // added or removed here.
        tv_add_student.invisible()
        studentAdapter.delable = false

        // Three columns; this list's adapter is attached only after the detail data has filled it.
        rv_lesson_count.layoutManager = GridLayoutManager(this, 3)
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter

        // Paired with the removals in onDestroy; this activity receives the Alipay and WeChat
        // results.
        PayUtil.addPayListener(this)
        EventBus.getDefault().register(this)

        getDetail()
    }

    /**
     * The activity serves as the dialog host, the request helper and the owner whose views get
     * filled.
     */
    private fun getDetail() {
        HttpManager
            .registeredData(id, orderId)
            .defaultScheduler()
            .subscribe(DetailSubscriber(this, true, this, this))
    }

    /**
     * A nested, not inner, class, so it reaches the activity's fields through owner; owner is
     * public so StudentListSubscriber can use detail.owner.
     */
    private class DetailSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        val owner: UnPayCourseDetailActivity
    ) : ResultDataSubscriber<Any>(helper) {
        override fun onSuccess(msg: String?, data: Any?) {
            // If the data is not a JoinedCourse, course stays null, the whole block is skipped and
            // only the dialog is dismissed.
            owner.course = data as? JoinedCourse
            owner.course?.let { course ->

                owner.bannerImg.addAll(
                    (course.detailDrawing ?: "").split(",")
                        .map { Banner(url = it) }
                )
                owner.bannerAdapter.notifyDataSetChanged()
                owner.banner.setCurrentItem(1)

                owner.tv_name.text = course.coursePackageName
                // Turns a semicolon list into the enumeration comma: "1;3;5" shows as "1、3、5".
                owner.tv_week.text = course.weeks?.replace(";", "、")
                owner.tv_time.text = course.courseTimeFrame
                owner.tv_shop.text = course.storeName
                owner.tv_address.text = course.storeAddress

                // Keeps only options whose classHours match the order's chooseHours: options of
                // 10, 20 and 30 hours with chooseHours 20 give one label "20课时". chosenLesson
                // applies the same filter, so checked index 0 points to that same option.
                owner.arrayListOf.addAll(
                    course.list.filter { it.classHours == course.chooseHours }
                        .map { "${it.classHours}课时" }
                )
                owner.lessonCountAdapter.checked = 0
                owner.rv_lesson_count.adapter = owner.lessonCountAdapter

                // Type 2 hides the count group and shows the validity row with course.time; type 3
                // also hides it but hides the time panel too; other types keep the default layout.
                when (course.type) {
                    2 -> {
                        owner.gp_count.gone()
                        owner.mll_class_yxq.visible()
                        owner.mtvtag.text = "假期班"
                        owner.mtv_class_yxq.text = course.time
                    }

                    3 -> {
                        owner.gp_count.gone()
                        owner.mll_class_yxq.visible()
                        owner.mtvtag.text = "体验课"
                        owner.cl_time.gone()
                    }

                    else -> {
                        owner.mtvtag.text = "常规班"
                    }
                }

                // Starts only after the detail succeeds, since the student filter needs
                // course.stuIds; this subscriber is passed so the next one can reach owner.
                HttpManager.listOfStu()
                    .defaultScheduler()
                    .subscribe(
                        StudentListSubscriber(
                            activity,
                            true,
                            owner,
                            course,
                            this
                        )
                    )

                // A null payPrice counts as 0 and hides the price. The original price is shown
                // struck through only when it is non-zero and differs: pay 80 and original 100
                // show "¥80" and a struck "¥100".
                if (course.payPrice ?: 0.0 == 0.0) {
                    owner.tv_price.gone()
                } else {
                    owner.tv_price.text = "¥${course.payPrice}"
                    if (course.orinPrice ?: 0.0 != 0.0 && course.orinPrice != course.payPrice) {
                        owner.tv_vip_price.text = "¥${course.orinPrice}"
                        owner.tv_vip_price.setTextColorResource(R.color.textColor66)
                        owner.tv_vip_price.paintFlags =
                            owner.tv_vip_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }
                if (course.coinPrice ?: 0 == 0) {
                    owner.tv_coin_price.gone()
                } else {
                    // The colour span covers indices 0 to 4, the label and its colon before the
                    // amount.
                    owner.tv_coin_price.text = SpanBuilder("玩湃币：${course.coinPrice}币")
                        .color(owner, 0, 4, R.color.textColor)
                        .build()
                }

                // The dialog returns the payment type as a string, parsed with toInt; a
                // non-numeric result would throw here.
                owner.tv_action.clickDelay {
                    PayDialog.show(owner.supportFragmentManager, false, object : StringCallback {
                        override fun onResult(rst: String) {
                            owner.pay(rst.toInt())
                        }
                    }, course.payPrice, course.coinPrice)
                }
            }
            // Runs whether or not the cast succeeded.
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        /**
         * Besides clearing the stored token and userId, exiting and opening login, any other code
         * goes to the base handler, which uses isShowToast.
         */
        override fun onError(code: Int, msg: String) {
            // 700/600: login expired
            if (code == 700 || code == 600) {
                SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            } else {
                super.onError(code, msg)
            }
            activity.dismissDialog()
        }
    }

    private class StudentListSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val course: JoinedCourse,
        private val detail: DetailSubscriber
    ) : ResultDataSubscriber<Any>(helper) {
        override fun onSuccess(msg: String?, data: Any?) {
            // Data that is not a list is treated as empty.
            val list = data as? List<Student> ?: arrayListOf()

            // Only students on the order are shown, yet every id in stuIds is marked checked,
            // including ids missing from the returned list.
            detail.owner.students.addAll(list.filter {
                course.stuIds.contains(it.stuId)
            })
            detail.owner.studentAdapter.checked.addAll(course.stuIds)
            detail.owner.studentAdapter.notifyDataSetChanged()
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            if (code == 700 || code == 600) {
                SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            } else {
                super.onError(code, msg)
            }
            activity.dismissDialog()
        }
    }

    /** The lesson option picked in the list, which shows only the order's chosen hours. */
    private fun chosenLesson() = course!!.list.filter { it.classHours == course!!.chooseHours }[lessonCountAdapter.checked]

    /**
     * Type 3 pays with coins, so the amount is coinPrice as a Double; any other type sends
     * payPrice. Students are sent as ids joined by ";", e.g. "s1;s2", with a null id becoming an
     * empty entry; orderId ties the payment to the existing order.
     */
    private fun pay(payType: Int) {
        HttpManager.paymentCourse(
            payType,
            course?.coursePackageId ?: "",
            chosenLesson().id,
            if (payType == 3) course!!.coinPrice!!.toDouble() else course!!.payPrice!!,
            students.joinToString(";") { it.id  ?: "" },
            0,
            orderId
        )
            .defaultScheduler()
            .subscribe(PaySubscriber(this, false, this, this, payType, this))
    }

    /**
     * Created with showToast false, so the base error handling skips toasts and errors show on
     * PayResultActivity instead.
     */
    private class PaySubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val owner: UnPayCourseDetailActivity,
        private val payType: Int,
        activity2: UnPayCourseDetailActivity
    ) : ResultDataSubscriber<Any>(helper) {
        override fun onSuccess(msg: String?, data: Any?) {
            val info = data as? PayInfo
            // Type 2 sends orderInfo to Alipay. Type 3 is settled by this response alone, so it
            // posts EmptyEvent(3) and reports success directly. Any other type uses WeChat and
            // needs a non-null PayInfo.
            when (payType) {
                2 -> PayUtil.aliPay(owner, info?.orderInfo ?: "")
                3 -> {
                    EventBus.getDefault().post(EmptyEvent(3))
                    owner.onPaySuccess()
                }
                else -> {
                    PayUtil.initWeChatPay(owner, "YOUR_WECHAT_APP_ID")
                    PayUtil.weChatPay(info!!)
                }
            }
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        /**
         * Login expiry shows a result screen with a fixed message before credentials are cleared
         * and login opens; other errors show the server's msg on the result screen.
         */
        override fun onError(code: Int, msg: String) {
            if (code == 700 || code == 600) {
                owner.startActivityForResult<PayResultActivity>(
                    1,
                    "type" to 4,
                    "msg" to "登录已失效"
                )
                SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            } else {
                super.onError(code, msg)
                owner.startActivityForResult<PayResultActivity>(1, "type" to 4, "msg" to msg)
            }
            activity.dismissDialog()
        }
    }

    /**
     * Code 5 closes this screen; the EmptyEvent(3) posted by coin payment also arrives here but is
     * ignored.
     */
    @Subscribe
    fun onSwitch(e: EmptyEvent) {
        if (e.code == 5) finish()
    }

    override fun onPayCancel() {
    }

    /**
     * Result type 3 carries the chosen lesson id; this screen then finishes.
     */
    override fun onPaySuccess() {
        startActivityForResult<PayResultActivity>(1, "type" to 3, "lessonId" to chosenLesson().id)
        finish()
    }

    /**
     * Failure opens result type 4 without a message, and this screen stays open.
     */
    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(1, "type" to 4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result screen from request 1 returns OK, the action button is clicked again
        // after 500 ms, reopening the payment dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            tv_action.postDelayed({
                tv_action.callOnClick()
            }, 500)
        }
    }

    /**
     * Undoes the registrations made in initView so this finished activity no longer gets pay
     * results or events.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
        EventBus.getDefault().unregister(this)
    }
}
