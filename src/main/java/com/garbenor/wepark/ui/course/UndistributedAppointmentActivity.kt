package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Data
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_undistributed_appointment.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Shows one class of the sports-camp schedule ("schedule", a Data row that CourseFragment fills
 * with the student) and books it for that student with the class hours not yet given out.
 */
class UndistributedAppointmentActivity : TransparentStatusBarActivity() {

    /**
     * A missing or wrongly typed extra gives null, and both initView and the click check for that.
     */
    @Suppress("DEPRECATION")
    private val schedule by lazy { intent.extras?.get("schedule") as? Data }

    /** The day chosen in CourseFragment's week strip. */
    private val date by lazy { CourseFragment.currentDate.toTime("yyyy-MM-dd") }

    override fun setContentView() = R.layout.activity_undistributed_appointment

    override fun initView() {
        setTitle("课程预约")
        // Without a schedule, only the title is set and the fields keep their layout text.
        val data = schedule ?: return
        tv_name.text = data.name
        tv_student.text = "学员：${data.studentName}"
        tv_date.text = "日期：$date"
        // For example, the slots ["09:00-10:00", "10:00-11:00"] are shown on one line, separated
        // by a space.
        tv_time.text = "时间：${data.time.joinToString(" ")}"
        // A null num is shown as 0 hours.
        tv_price.text = "¥${data.money}/会员扣${data.num ?: 0}课时"
    }

    override fun initClick() {
        tv_action.clickDelay {
            val item = schedule
            // An empty time list has no first slot to build the start from. With a slot such as
            // "09:00-10:00", take(5) keeps "09:00".
            if (item == null || item.time.isEmpty()) {
                myToast("课程信息有误")
                return@clickDelay
            }
            // The button stays off while the request runs, so repeated taps cannot book twice. It
            // is turned back on only on error, because success closes the screen.
            tv_action.isEnabled = false
            // The start is the day plus the first slot's "HH:mm", as CourseResultDialogCallback
            // sends it.
            HttpManager.reverse("$date ${item.time.first().take(5)}", item.studentId, item.id.toString())
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        myToast("预约成功")
                        // Code 8 makes CourseFragment reload the student's course data.
                        EventBus.getDefault().post(EmptyEvent(8))
                        dismissDialog()
                        finish()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 end the session: the stored login is cleared and the
                        // login screen opens.
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        tv_action.isEnabled = true
                        dismissDialog()
                    }
                })
        }
    }
}
