/*
 * Handles the course-info response from the join click. On success it opens JoinCourseActivity for
 * a result with the returned course. On a TOKEN_INVALID error it clears the stored token and
 * userId, exits the app and opens login.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.support.v4.intentFor
import org.jetbrains.anko.support.v4.startActivity

class CourseJoinSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, val action: CourseJoinClickListener) : ResultDataSubscriber<Course>(fragment) {
    override fun onSuccess(msg: String?, data: Course?) {
        fragment.dismissDialog()
        // Request code 1 and isContinue true go with the course, and a null data is passed on as
        // it is.
        action.fragment.startActivityForResult(action.fragment.intentFor<JoinCourseActivity>("course" to data, "isContinue" to true), 1)
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance().remove("token")
                    .remove("userId").apply()
            // 退出应用
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else super.onError(code, msg)
        // Runs after both error branches, so the loading dialog never stays open.
        fragment.dismissDialog()
    }
}
