/*
 * Handles the TYPE_CARD reload after a member is added. It appends only the newly added member to
 * the dialog's current list and checks it, rather than rebuilding the list.
 */
package com.garbenor.wepark.dialog

import android.view.View
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.dialog_choose_student.*
import org.jetbrains.anko.startActivity

class OnActivityResultSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: ChooseStudentDialog,
    private val name: String?,
    private val idCard: String?,
    private val phone: String?
) : ResultDataSubscriber<List<Student>>(helper) {
    override fun isShowToast(): Boolean = showToast

    /**
     * Takes the first returned student whose stuName, idCard and stuPhone all equal the values
     * from the add screen. With no match, the list and the selection stay as they were.
     */
    override fun onSuccess(msg: String?, data: List<Student>?) {
        val student = data?.filter {
            it.stuName == name && it.idCard == idCard && it.stuPhone == phone
        }?.firstOrNull()
        if (student != null) {
            dialog.list.add(student)
            dialog.adapter.checked.add(student.stuId!!)
        }
        dialog.adapter.notifyDataSetChanged()
        dialog.tv_empty.visibility = if (dialog.list.isEmpty()) View.VISIBLE else View.GONE
        activity.dismissDialog()
    }

    /**
     * Same session handling as GetStudentSubscriber: 700 or 600 logs out to LoginActivity, and
     * other codes go to the base class.
     */
    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
