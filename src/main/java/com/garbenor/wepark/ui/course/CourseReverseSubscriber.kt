package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.support.v4.startActivity

/**
 * Answers HttpManager.reverse sent from a schedule row's dialog (CourseResultDialogCallback).
 */
class CourseReverseSubscriber(
    private val fragment: CourseFragment,
    private val showToast: Boolean,
    @Suppress("unused") private val callback: CourseResultDialogCallback
) : ResultDataSubscriber<Any>(fragment) {

    override fun isShowToast(): Boolean = showToast

    /**
     * The dialog is closed before the toast and the reload event are sent.
     */
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        fragment.myToast("操作成功")
        // Code 8 makes CourseFragment reload the student's course data.
        EventBus.getDefault().post(EmptyEvent(8))
    }

    override fun onError(code: Int, msg: String) {
        // An invalid token clears the stored login and opens the login screen.
        if (msg == "TOKEN_INVALID" || code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.requireActivity().application as WeparkApplication).exit()
            fragment.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // The dialog is dismissed in both branches, after login has opened or the base handler has
        // reported the error.
        fragment.dismissDialog()
    }
}
