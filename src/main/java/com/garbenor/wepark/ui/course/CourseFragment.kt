/*
 * Shows one student's course dashboard: a horizontal course list, a medal grid, an exercise grid,
 * a day schedule and a ten-week pager. On first visibility it wires the adapters and click
 * handlers, builds the week pages and registers with EventBus. Network calls go through
 * HttpManager, and each result is handed to a subscriber class that receives this fragment.
 * currentStudent is the key sent with every request and screen launch. The companion's currentDate
 * holds the selected day, which initWeeks and notifyWeekCheckChanged set and getSchedule sends as
 * yyyy-MM-dd.
 */
package com.garbenor.wepark.ui.course

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.UndistributedClassHourialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Data
import com.garbenor.wepark.network.entity.Exercise
import com.garbenor.wepark.network.entity.Medal
import com.garbenor.wepark.network.entity.MyCourse
import com.garbenor.wepark.ui.course.adapter.ExerciseGridAdapter
import com.garbenor.wepark.ui.course.adapter.MedalGridAdapter
import com.garbenor.wepark.ui.course.adapter.MyCourseAdapter
import com.garbenor.wepark.ui.course.adapter.ScheduleAdapter
import com.garbenor.wepark.ui.course.adapter.WeekViewPagerAdapter
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.home.VideoDetailActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_course.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class CourseFragment : BaseFragment() {
    /**
     * In this file it is assigned only in onActivityResult after request code 2; tv_continue
     * refuses to go on while it is null or empty.
     */
    var currentStudent: String? = null
    lateinit var dialogc: UndistributedClassHourialog
    /**
     * Created in onFirstVisibleToUser, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scheduleAdapter: ScheduleAdapter

    val course = arrayListOf<MyCourse>()
    /**
     * The adapter wraps this same list, so changes to course need a notify call on myCourseAdapter
     * to show.
     */
    val myCourseAdapter = MyCourseAdapter(course)

    val medalList = arrayListOf<Medal>()
    val medalAdapter = MedalGridAdapter(medalList)

    val exerciseList = arrayListOf<Exercise>()
    val exerciseAdapter = ExerciseGridAdapter(exerciseList)
    override fun contentViewId(): Int {
        return R.layout.fragment_course
    }

    /**
     * The ten WeekFragment pages; initWeeks rebuilds them and notifyWeekCheckChanged refreshes the
     * attached ones.
     */
    private val frags = arrayListOf<WeekFragment>()

    companion object {
        // Kept in the companion, so every instance shares it; it holds epoch milliseconds and
        // stays 0 until initWeeks runs.
        var currentDate: Long = 0
    }

    override fun onFirstVisibleToUser() {
        rv_course.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rv_course.adapter = myCourseAdapter

        rv_badge.layoutManager = GridLayoutManager(requireContext(), 3)
        rv_badge.adapter = medalAdapter

        rv_practice.layoutManager = GridLayoutManager(requireContext(), 2)
        rv_practice.adapter = exerciseAdapter

        rv_course_schedule.layoutManager = LinearLayoutManager(requireContext())
        val results = CourseResultCallback(this)
        // The callback gets (rst, type, pos); the type-3 branch reads scheduleList by pos and uses
        // currentStudent!!, which throws if no student is set.
        scheduleAdapter = ScheduleAdapter(scheduleList) { rst, type, pos ->
            // 请假 and 报名 go to CourseResultCallback; 已请假 books the class again.
            if (type != 3) return@ScheduleAdapter results.onResult(rst, type, pos)
            val data = scheduleList[pos]
            data.studentName = tv_name.text.toString()
            data.studentId = currentStudent!!
            startActivity<UndistributedAppointmentActivity>("schedule" to data)
        }
        rv_course_schedule.adapter = scheduleAdapter
        initWeeks()

        tv_switch.setOnClickListener {
            startActivityForResult<SwitchStudentActivity>(2, "currentStu" to currentStudent)
        }

        tv_record.setOnClickListener {
            startActivity<ReserveRecordActivity>("id" to currentStudent, "name" to tv_name.text.toString())
        }

        tv_more_report.setOnClickListener {
            startActivity<ReportActivity>("id" to currentStudent)
        }

        tv_detail.setOnClickListener {
            // Indexes course without a range check, unlike tv_continue, so it throws when course
            // is empty or checked is out of range.
            startActivity<MyCourseDetailActivity>("courseId" to course[myCourseAdapter.checked].courseId, "stuId" to currentStudent)
        }

        tv_continue.setOnClickListener {
            if (currentStudent.isNullOrEmpty()) {
                myToast("学员信息为空")
                return@setOnClickListener
            }
            if (myCourseAdapter.checked in course.indices) {
                val nowCourse = course[myCourseAdapter.checked]
                // The value may come in as a Long or a Double; any other type gives null, and null
                // skips the seven-day check.
                val purchaseTime = if (nowCourse.purchaseTime is Long) {
                    nowCourse.purchaseTime
                } else (nowCourse.purchaseTime as? Double)?.toLong()

                // 7*24*60*60*1000 = 604,800,000 ms still fits in Int. A course bought three days
                // ago gives 259,200,000, which is below that, so the user sees the toast and
                // renewal stops.
                purchaseTime?.let { if (System.currentTimeMillis() - it < 7 * 24 * 60 * 60 * 1000) {
                    myToast("课程购买七天内无法续费")
                    return@setOnClickListener
                } }
                // Renewal only continues once the remaining count is 0 or less.
                val nums = nowCourse.remainingNums
                if (nums > 0) {
                    myToast("还有剩余未消耗的课时")
                    return@setOnClickListener
                }
                // Reached only when checked is a valid index; otherwise the click does nothing.
                startActivity<CurriculumPurchaseActivity>("id" to currentStudent)
            }
        }

        // Reuses all of tv_continue's checks by triggering its click.
        tv_continue_1.setOnClickListener { tv_continue.callOnClick() }

        tv_evaluation.setOnClickListener { startActivity<EvaluationActivity>("stuId" to currentStudent) }

        myCourseAdapter.setOnItemClickListener { _, position ->
            myCourseAdapter.checked = position
            // The hours panel shows only for courseType 1; any other type hides it.
            cl_course_info.visibility = if (course[position].courseType == 1) View.VISIBLE else View.GONE
            myCourseAdapter.notifyDataSetChanged()
            refreshCourseInfo()
        }

        medalAdapter.setOnItemClickListener { _, _ ->
            startActivity<MedalActivity>("stuId" to currentStudent)
        }

        exerciseAdapter.setOnItemClickListener { _, position ->
            startActivity<VideoDetailActivity>("id" to exerciseList[position].videoId, "scId" to exerciseList[position].scId, "courseId" to exerciseList[position].coursePackageId, "type" to 3)
        }

        scheduleAdapter.setOnItemClickListener { _, _ -> }

        tv_reward.setOnClickListener { startActivity<PracticeListActivity>("stuId" to currentStudent) }

        ll_add.setOnClickListener {
            startActivityForResult<AddStudentActivity>(1)
        }

        ll_add_stu.setOnClickListener { startActivity<AddStudentActivity>() }

        (refreshLayout as SmartRefreshLayout).setOnRefreshListener { getData() }

        tv_class_hour.clickDelay {
            // Fetches the unassigned hours, then shows UndistributedClassHourialog into dialogc.
            CourseWeeksHoursAction(this@CourseFragment)()
        }
        // Registration happens here rather than at creation, so events posted before first
        // visibility are not received.
        EventBus.getDefault().register(this)
    }
    /**
     * Backs scheduleAdapter; the type-3 callback reads entries from it by position.
     */
    val scheduleList = arrayListOf<Data>()


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(e: EmptyEvent) {
        // Only codes 1 and 8 trigger a reload; every other code is ignored.
        if (e.code == 1 || e.code == 8) {
            getData()
        }
    }

    fun getData() {
        // currentStudent may be null here; the subscriber receives the response.
        HttpManager.queryStudentData(currentStudent).defaultScheduler().subscribe(CourseFragmentGetDataSubscriber(this, true, this, this))
    }

    fun getImg() {
        val map = hashMapOf<String, Any>()
        map["position"] = 1
        HttpManager.queryString("other/base/systemImg/querySystemImg", map).defaultScheduler().subscribe(GetImgSubscriber(this, true, this, this))
    }

    private fun initWeeks() {
        // Setting the first day to Sunday and then DAY_OF_WEEK to Sunday moves the calendar back
        // to this week's Sunday while keeping the current time of day. For example, Wednesday
        // 10:30 becomes the Sunday before at 10:30.
        val calendar = Calendar.getInstance()
        currentDate = System.currentTimeMillis()
        calendar.firstDayOfWeek = Calendar.SUNDAY
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        val timeInMillis = calendar.timeInMillis
        Log.e("GWXLog", "英文本周的第一天（星期天）是" +timeInMillis.toTime())
        val week = 7 * 24 * 60 * 60 * 1000L
        // Ten week starts, each exactly 7 days apart: the current week and the nine after it.
        val startTimes = (0..9).map { timeInMillis + it * week }
        frags.clear()
        frags.addAll(startTimes.map { WeekFragment.newInstance(it) })
        vp_week.adapter = WeekViewPagerAdapter(childFragmentManager, frags)
        // The limit covers all ten pages.
        vp_week.offscreenPageLimit = 10
        // The label spans the start day through start plus 6 days, i.e. Sunday to Saturday.
        tv_duration.text = "${timeInMillis.toTime("yyyy.MM.dd")}-${(timeInMillis + 6 * 24 * 60 * 60 * 1000L).toTime("yyyy.MM.dd")}"
        vp_week.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                tv_duration.text = "${startTimes[vp_week.currentItem].toTime("yyyy.MM.dd")} - ${(startTimes[vp_week.currentItem] + 6 * 24 * 60 * 60 * 1000L).toTime("yyyy.MM.dd")}"
            }
        })
        // Both arrows clamp to page indices 0..9, so a tap at either end does nothing.
        tv_last_week.setOnClickListener { vp_week.setCurrentItem(Math.max(vp_week.currentItem - 1, 0), true) }
        tv_next_week.setOnClickListener { vp_week.setCurrentItem(Math.min(vp_week.currentItem + 1, 9), true) }
        iv_last.setOnClickListener { tv_last_week.callOnClick() }
        iv_next.setOnClickListener { tv_next_week.callOnClick() }
    }

    fun getMedal(stuId: String?) {
        // A null id is sent as an empty string.
        HttpManager.stuGoog(stuId ?: "").defaultScheduler().subscribe(GetMedalSubscriber(this, true, this, this))
    }

    fun refreshCourseInfo() {
        // Callers must make sure checked is a valid index into course.
        val nowCourse = course[myCourseAdapter.checked]
        // size(0, 4, 12) resizes the first four characters, which is the label, and leaves the
        // number as it is; the two lines below size five characters because their labels are one
        // character longer.
        tv_total.text = SpanBuilder("总课时数 ${nowCourse.totalNums}").size(0, 4, 12).build()
        tv_used.text = SpanBuilder("已扣课时数  ${nowCourse.deductedNums}").size(0, 5, 12).build()
        tv_last.text = SpanBuilder("剩余课时数  ${nowCourse.remainingNums}").size(0, 5, 12).build()
    }

    /**
     * Stores the chosen day, redraws the week pages that are currently attached, then fetches that
     * day's schedule.
     */
    fun notifyWeekCheckChanged(time: Long) {
        currentDate = time
        frags.forEach {
            if (it.isAdded) {
                it.refreshAdapter()
            }
        }
        getSchedule()
    }

    fun getSchedule() {
        // Without a store id no request is sent; the user only gets a toast.
        if (WeparkApplication.storeId.isEmpty()) {
            myToast("请先选择门店")
        } else {
            // A null student is sent as an empty string, and the date is formatted from
            // currentDate.
            HttpManager.weeksOfCourseDetails(currentStudent?:"", WeparkApplication.storeId, currentDate.toTime("yyyy-MM-dd"))
                    .defaultScheduler().subscribe(GetScheduleSubscriber(this, true, this, this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK counts. Request 2 replaces the student, which becomes null if the stuId
        // extra is missing. Any OK result, including request 1 from AddStudentActivity, reloads
        // the data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && data != null) {
                currentStudent = data.getStringExtra("stuId")
            }
            getData()
        }
    }
}
