/*
 * Shows one student's course balance, its sessions and a month of balance records, and lets the
 * user filter the records or buy more. initView sets the current month, attaches two RecyclerViews
 * to lists the activity owns, then calls getData and getRecord. getData fills names from
 * lessonDetails and calls refreshCourseInfo. That method shows the checked session's figures,
 * switches courseId to that session's id and reloads the records. Month, filter and session
 * changes all end in getRecord, which reads the shared stuId, courseId, date and type.
 */
package com.garbenor.wepark.ui.course

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseMonthDialog
import com.garbenor.wepark.dialog.FilterPop
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.network.entity.CourseRecord
import com.garbenor.wepark.network.entity.MyCourseDetail
import com.garbenor.wepark.network.entity.Session
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.CourseNameAdapter
import com.garbenor.wepark.ui.course.adapter.CourseRecordAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_my_course_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyCourseDetailActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily from the intent on first use; a missing extra becomes an empty string, not null.
     */
    val stuId by lazy { intent.getStringExtra("stuId") ?: "" }
    /**
     * Starts as the intent's course id, but after refreshCourseInfo it holds the selected
     * session's id, so later getRecord and tv_buy calls use that session.
     */
    var courseId = ""
    val names = ArrayList<Session>()
    /**
     * Each adapter is built over its list itself, so clearing and refilling names or records and
     * then notifying updates the view without a new adapter.
     */
    val nameAdapter = CourseNameAdapter(names)
    val records = ArrayList<CourseRecord>()
    val recordAdapter = CourseRecordAdapter(records)
    /**
     * Month filter in "yyyy-MM" form, the form initView writes and the month dialog result is
     * turned into.
     */
    var date = ""
    /**
     * Record type sent to recordDetails: null means no type filter, and 1 and 2 come from the
     * filter popup.
     */
    var type: Int? = null
    override fun setContentView(): Int {
        return R.layout.activity_my_course_detail
    }

    override fun initClick() {
        nameAdapter.setOnItemClickListener { _, i ->
            nameAdapter.checked = i
            tv_deadline.text = "有效期：${names[i].periodOfValidity}"
            nameAdapter.notifyDataSetChanged()
            refreshCourseInfo()
        }
        tv_month.setOnClickListener {
            val dialog = ChooseMonthDialog()
            dialog.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    tv_month.text = rst
                    // A result in "yyyy年MM月" form has 年 replaced by a dash and 月 dropped, giving
                    // "yyyy-MM".
                    date = rst.replace("年", "-").replace("月", "")
                    getRecord()
                }
            })
            dialog.showAllowingStateLoss(supportFragmentManager, "date")
        }
        tv_filter.setOnClickListener {
            val pop = FilterPop(this)
            pop.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    tv_filter.text = rst
                    // Only the two exact labels map to a code; any other popup text clears the
                    // filter to null.
                    type = when (rst) {
                        "增加" -> 1
                        "扣除" -> 2
                        else -> null
                    }
                    getRecord()
                }
            })
            pop.contentView.measure(0, 0)
            pop.showAsDropDown(tv_filter, 0, 0, 0)
        }
        tv_buy.setOnClickListener {
            showDialog()
            // Queries with courseId, which by now is the checked session's id if getData has
            // loaded any session.
            HttpManager.queryCourseInfo(courseId, WeparkApplication.lat, WeparkApplication.lon, stuId)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Course>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            // 700/600: session no longer valid, log out and go back to login
                            if (code == 700 || code == 600) {
                                // Removes the stored token and userId before the application
                                // exits, so the login screen starts without them.
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (this@MyCourseDetailActivity.application as WeparkApplication).exit()
                                this@MyCourseDetailActivity.startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }
                            // Runs in both branches, so the progress dialog shown by tv_buy is
                            // closed on every error.
                            this@MyCourseDetailActivity.dismissDialog()
                        }

                        override fun onSuccess(msg: String, data: Course?) {
                            // Request code 1 is what onActivityResult checks before reloading the
                            // course through getData.
                            startActivityForResult<JoinCourseActivity>(1, "course" to data, "isContinue" to true)
                            this@MyCourseDetailActivity.dismissDialog()
                        }
                    })
        }
    }

    override fun initView() {
        courseId = intent.getStringExtra("courseId") ?: ""
        tv_month.text = System.currentTimeMillis().toTime("yyyy年MM月")
        date = System.currentTimeMillis().toTime("yyyy-MM")
        rv_name.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_name.adapter = nameAdapter
        rv_record.layoutManager = LinearLayoutManager(this)
        rv_record.adapter = recordAdapter
        // Both requests start at once. getRecord first runs with the passed course id, and
        // refreshCourseInfo calls it again with the session id once getData succeeds.
        getData()
        getRecord()
    }

    private fun getData() {
        // The course passed in, not courseId, which refreshCourseInfo replaces with a session's id.
        HttpManager.lessonDetails(intent.getStringExtra("courseId") ?: "", stuId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<MyCourseDetail>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // Same session handling as in tv_buy: 700 and 600 clear the login, and
                        // other codes fall to the base subscriber.
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (this@MyCourseDetailActivity.application as WeparkApplication).exit()
                            this@MyCourseDetailActivity.startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        this@MyCourseDetailActivity.dismissDialog()
                    }

                    override fun onSuccess(msg: String, data: MyCourseDetail?) {
                        data?.let {
                            iv_avatar.setImageURI(it.stuImage)
                            tv_name.text = it.stuName
                            tv_deadline.text = "有效期：${it.sessionNames.getOrNull(0)?.periodOfValidity}"
                            tv_total_count.text = it.totalNums
                            tv_used_count.text = it.deductedNums
                            tv_last_count.text = it.remainingNums
                            // Replaces names in place. nameAdapter.checked is not reset here, so
                            // after a reload from onActivityResult the previously checked index is
                            // kept.
                            names.clear()
                            names.addAll(it.sessionNames)
                            nameAdapter.notifyDataSetChanged()
                            refreshCourseInfo()
                        }
                        this@MyCourseDetailActivity.dismissDialog()
                    }
                })
    }

    /**
     * Called after names is filled from the response; an empty sessionNames list leaves the
     * session figures as they are.
     */
    fun refreshCourseInfo() {
        // getOrNull also covers checked pointing past a shorter list, returning early instead of
        // throwing.
        val bean = names.getOrNull(nameAdapter.checked) ?: return
        tv_total_count2.text = bean.totalNums
        tv_used_count2.text = bean.deductedNums
        tv_last_count2.text = bean.remainingNums
        courseId = bean.sessionid
        getRecord()
    }
    fun getRecord(){
        // type is passed through unchanged, so a null type requests records of every type.
        HttpManager.recordDetails(stuId, courseId, date, type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<CourseRecord>>(this) {
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (this@MyCourseDetailActivity.application as WeparkApplication).exit()
                            this@MyCourseDetailActivity.startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        this@MyCourseDetailActivity.dismissDialog()
                    }

                    override fun onSuccess(msg: String, data: ArrayList<CourseRecord>?) {
                        records.clear()
                        // A null list is treated as empty, so the view clears rather than keeping
                        // the previous month's or filter's records.
                        records.addAll(data ?: ArrayList())
                        recordAdapter.notifyDataSetChanged()
                        this@MyCourseDetailActivity.dismissDialog()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, so getData reloads whatever resultCode
        // JoinCourseActivity returns, including a cancel.
        if (requestCode==1){
            getData()
        }
    }
}
