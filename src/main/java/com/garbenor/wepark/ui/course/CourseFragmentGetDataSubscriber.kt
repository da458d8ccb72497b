/*
 * Fills the CourseFragment screen from the course home response. A CourseHomeData with isThere
 * equal to 1 shows the student block, stores stuId on the fragment, fills the course and exercise
 * lists and starts the schedule and medal requests. Any other isThere value hides that block and
 * calls getImg instead. The refresh ends and the loading dialog is dismissed on every path, and
 * TOKEN_INVALID clears the saved login. Every view is found through courseFragment.view!!, so
 * callbacks need the fragment's view to exist.
 */
package com.garbenor.wepark.ui.course

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.CourseHomeData
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class CourseFragmentGetDataSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val courseFragment: CourseFragment
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        val courseHomeData = data as CourseHomeData?
        courseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        courseHomeData?.also {
            if(it.isThere == 1){
                courseFragment.currentStudent = it.stuId
                courseFragment.getSchedule()
                courseFragment.view!!.findViewById<Group>(R.id.gp_user).visible()
                courseFragment.view!!.findViewById<TextView>(R.id.tv_name).text = it.stuName
                // A stuSex of 1 puts the nan icon at the end of the text, and any other value uses
                // nv.
                courseFragment.view!!.findViewById<TextView>(R.id.tv_sex).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (it.stuSex == 1) R.mipmap.nan else R.mipmap.nv, 0)
                courseFragment.view!!.findViewById<TextView>(R.id.tv_age).text = "/${it.stuAge}岁"
                courseFragment.view!!.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(it.stuImg)
                try{
                    val cm = "${it.height}cm"
                    // The last two characters, the unit, get size 14: a height of 170 gives
                    // "170cm" with length 5, so indices 3 to 5 are resized.
                    courseFragment.view!!.findViewById<TextView>(R.id.tv_height).text = SpanBuilder(cm).size(cm.length-2, cm.length,14).build()
                    val kg = "${it.weight}kg"
                    courseFragment.view!!.findViewById<TextView>(R.id.tv_wight).text = SpanBuilder(kg).size(kg.length-2,kg.length,14).build()
                    val bmi = "${it.bmi}${it.bodyStatus}"
                    // The status text after the number gets size 14: a bmi of 21.5 and a status of
                    // Normal give "21.5Normal", so the span runs from index 4 to 10.
                    courseFragment.view!!.findViewById<TextView>(R.id.tv_bmi).text = SpanBuilder(bmi).size(bmi.indexOf(it.bodyStatus),bmi.length,14 ).build()
                }catch (e:Exception){
                    // body data that cannot be formatted is left as is
                }
                if(it.courseList.isNullOrEmpty() ){
                    courseFragment.view!!.findViewById<LinearLayout>(R.id.ll_course).gone()
                    courseFragment.view!!.findViewById<ConstraintLayout>(R.id.cl_course_info).gone()
                }else{
                    courseFragment.view!!.findViewById<LinearLayout>(R.id.ll_course).visible()
                    // The shared course list is replaced rather than appended to, so repeated
                    // refreshes do not duplicate entries.
                    courseFragment.course.clear()
                    courseFragment.course.addAll(it.courseList)
                    courseFragment.myCourseAdapter.notifyDataSetChanged()
                    // course[0] exists because this branch runs only on a non-empty list, and the
                    // info panel shows only when the first course has courseType 1.
                    courseFragment.view!!.findViewById<ConstraintLayout>(R.id.cl_course_info).visibility = if (courseFragment.course[0].courseType == 1) View.VISIBLE else View.GONE
                    courseFragment.refreshCourseInfo()
                }

                courseFragment.getMedal(it.stuId)
                courseFragment.exerciseList.clear()
                courseFragment.exerciseList.addAll(it.exerciseVideoList)
                courseFragment.exerciseAdapter.notifyDataSetChanged()
            }else{
                courseFragment.view!!.findViewById<Group>(R.id.gp_user).gone()
                courseFragment.getImg()
            }
            // The empty-state group is the inverse of gp_user: it shows for any isThere other than
            // 1.
            courseFragment.view!!.findViewById<Group>(R.id.gp_none).visibility = if(it.isThere == 1) View.GONE else View.VISIBLE
        }

    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        // An expired token skips super.onError. The refresh is marked failed, token and userId are
        // removed from preferences, exit is called on the application and LoginActivity starts.
        if(msg == "TOKEN_INVALID"){
            // session expired: clear the login state and go back to login
            courseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, emptyArray())
        }else{
            super.onError(code, msg)
            courseFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        }
        fragment.dismissDialog()
    }

}
