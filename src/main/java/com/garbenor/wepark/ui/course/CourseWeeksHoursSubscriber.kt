/*
 * Handles the count of hours still to assign. Zero shows a toast. Any other count opens the
 * assignment dialog listing the fragment's courses whose isAble is 1, and a pick in it goes to
 * CourseAddHoursCallback. The dialog is kept in the fragment's dialogc so that callback can close
 * it. TOKEN_INVALID errors clear the stored login and restart at login.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.UndistributedClassHourialog
import com.garbenor.wepark.network.entity.MyCourse
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

class CourseWeeksHoursSubscriber(val fragment: BaseFragment, private val showToast: Boolean, val action: CourseWeeksHoursAction) : ResultDataSubscriber<Int>(fragment) {
    override fun onSuccess(msg: String?, data: Int?) {
        fragment.dismissDialog()
        // A null count does nothing beyond dismissing the loading dialog.
        data?.let { hours ->
            if (hours == 0)
                action.fragment.toast("没有可分配的课时")
            else {
                // Passing this subscriber lets CourseAddHoursCallback reach the fragment through
                // action.
                action.fragment.dialogc = UndistributedClassHourialog.show(action.fragment.childFragmentManager, hours, ArrayList<MyCourse>().apply {
                    // Only courses whose isAble is 1 are offered for the hours.
                    addAll(action.fragment.course.filter { it.isAble == 1 })
                }, CourseAddHoursCallback(this))
            }
        }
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
        // Runs after both error branches, so the loading dialog always closes on error.
        fragment.dismissDialog()
    }
}
