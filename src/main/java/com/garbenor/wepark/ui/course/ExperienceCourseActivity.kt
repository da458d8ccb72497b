/*
 * Loads the details of one experience course, lets the user pick lesson days, and submits a
 * payment for them. When the view is set up, the course is fetched by the intent's id, the labels
 * are filled in, and the day list goes into a four-column grid. Each tap on a day toggles that
 * day's position and recomputes classHours. Paying fetches the user's course list and shows it in
 * GetMyCourseDialog. The string that dialog returns is sent as oldCourseId, together with the
 * selected dates and classHours. On every request, error code 700 or 600 clears the stored token
 * and userId, calls exit on the application and opens LoginActivity.
 */
package com.garbenor.wepark.ui.course

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.GetMyCourseDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.MyCourseList
import com.garbenor.wepark.network.entity.PayCoursInfo
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.ChooseCoursTimesAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_experiencecourse_layout.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 功能：体验课，选择上课时间并支付
 */
class ExperienceCourseActivity : TransparentStatusBarActivity() {

    /**
     * Read lazily from the launching intent; it falls back to -1 when no "id" extra was passed,
     * and that value is still sent to payCourseInfo and as courseId.
     */
    val id : Int by lazy {
        intent.getIntExtra("id",-1)
    }

    /**
     * Becomes an empty string when the "stuId" extra is absent.
     */
    val stuId : String by lazy {
        intent.getStringExtra("stuId")?:""
    }

    /**
     * Stays 0 until the user toggles a day; it is then sent as "num" in the payment and passed to
     * the dialog as "classHour".
     */
    var classHours : Int = 0

    /**
     * Starts with an empty list and is filled only when the course info request succeeds; checkeds
     * holds the adapter positions of the selected days.
     */
    private val classTimeAdapter by lazy {
        val list = arrayListOf<String>()
        ChooseCoursTimesAdapter(list)
    }





    override fun setContentView(): Int = R.layout.activity_experiencecourse_layout

    override fun initView() {
        // Four day cells per row.
        rv_class_hour.layoutManager = GridLayoutManager(this,4)
        rv_class_hour.adapter = classTimeAdapter
        HttpManager.payCourseInfo(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<PayCoursInfo>(this){
                    override fun onSuccess(msg: String?, data: PayCoursInfo?) {
                        if (data!=null){
                            mtvCourseName.text = data.name
                            mtvClassHour.text = "${data.num}课时"
                            mtvClassTimeWeek.text = data.week
                            mtvClassTime.text = data.time.joinToString("  ")
                            // The listener is set inside onSuccess so it can read data.num and
                            // data.time for the hour calculation.
                            classTimeAdapter.setOnItemClickListener { view, i ->
                                if (classTimeAdapter.checkeds.contains(i)){
                                    classTimeAdapter.checkeds.remove(i)
                                }else{
                                    classTimeAdapter.checkeds.add(i)
                                }
                                classTimeAdapter.notifyDataSetChanged()
                                data.num?.run {
                                    // Hours are selected days × data.num × time slots; for
                                    // example, 2 days, num 3 and 2 slots give 12. If num is null,
                                    // classHours keeps its previous value.
                                    classHours = classTimeAdapter.checkeds.size * this * data.time.size
                                    mtvNeedClassHour.text = "$classHours"
                                }
                            }
                            // The grid's rows are replaced with data.day, whose entries later
                            // become the submitted dates.
                            classTimeAdapter.mData.run {
                                clear()
                                addAll(data.day)
                            }
                            classTimeAdapter.notifyDataSetChanged()
                        }
                        // The loading dialog is dismissed even when data is null.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 are handled as an invalid login instead of being
                        // passed to the default error handling.
                        if (code == 700 || code == 600){
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }else{
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }

    override fun initClick() {
        tv_pay.clickDelay {
            // Stops before any request when no day is selected, so classHours is nonzero only if
            // num and the slot count are.
            if (classTimeAdapter.checkeds.size ==0){
                toast("请选择上课时间")
                return@clickDelay
            }
            // The user's course list is fetched again on every click so the dialog shows the
            // current list.
            HttpManager.getMyCourseList()
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<List<MyCourseList>>(this){
                        override fun onSuccess(msg: String?, data: List<MyCourseList>?) {
                            if (data!=null){
                                GetMyCourseDialog(object : StringCallback{
                                    override fun onResult(rst: String) {
                                        // 选中的日期格式由 "." 转为 "-"
                                        val list = classTimeAdapter.checkeds.map {
                                            // Each selected position indexes back into the day
                                            // strings to get the date that is sent.
                                            classTimeAdapter.mData[it].replace(".", "-")
                                        }

                                        // The dialog's result string is parsed with toLong for
                                        // oldCourseId, so it must be numeric.
                                        HttpManager.payCourse(hashMapOf<String, Any>(
                                                "stuId" to stuId,
                                                "courseId" to id,
                                                "num" to classHours,
                                                "oldCourseId" to rst.toLong()
                                        ), list)
                                                .defaultScheduler()
                                                .subscribe(object : ResultDataSubscriber<Any>(this@ExperienceCourseActivity){
                                                    override fun onSuccess(msg: String?, data: Any?) {
                                                        // Type 15 opens the result screen, an EmptyEvent(8)
                                                        // is posted to subscribers, and this screen then
                                                        // closes.
                                                        startActivity<PayResultActivity>("type" to 15)
                                                        EventBus.getDefault().post(EmptyEvent(8))
                                                        finish()
                                                        dismissDialog()
                                                    }

                                                    override fun isShowToast(): Boolean = true

                                                    override fun onError(code: Int, msg: String) {
                                                        if (code == 700 || code == 600){
                                                            // On a session error, the failure result screen
                                                            // (type 16) is opened before the login reset runs.
                                                            startActivity<PayResultActivity>("type" to 16)
                                                            SPUtils.instance().remove("token").remove("userId").apply()
                                                            (application as WeparkApplication).exit()
                                                            startActivity<LoginActivity>()
                                                        }else{
                                                            super.onError(code, msg)
                                                            // For other errors, the default handling runs first
                                                            // and then the failure result screen opens.
                                                            startActivity<PayResultActivity>("type" to 16)
                                                        }
                                                        dismissDialog()
                                                    }
                                                })
                                    }
                                }).apply{
                                    // The dialog receives the fetched course list and the current
                                    // hour total as arguments.
                                    arguments = bundleOf("data" to data,
                                            "classHour" to classHours)
                                }.showAllowingStateLoss(supportFragmentManager, "mycourse")
                            }
                            // When data is null, no dialog appears and only the loading indicator
                            // is dismissed.
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            // Same session reset as in initView.
                            if (code == 700 || code == 600){
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }else{
                                super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })

        }
    }





}
