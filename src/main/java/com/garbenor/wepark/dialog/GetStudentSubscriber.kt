/*
 * Handles the dialog's full student-list load by refilling its list and seeding the adapter's
 * checked ids only when the list was empty beforehand.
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

class GetStudentSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: ChooseStudentDialog
) :
    ResultDataSubscriber<List<Student>>(helper) {
    override fun isShowToast(): Boolean = showToast

    /**
     * isEmpty is read before clearing, so later reloads keep the current picks. With no
     * preselection, rows whose isNot is 1 are checked by stuId. Otherwise, preselected students
     * are mapped through the id field for the dialog's type.
     */
    override fun onSuccess(msg: String?, data: List<Student>?) {
        val isEmpty = dialog.list.isEmpty()
        dialog.list.clear()
        dialog.list.addAll(data ?: arrayListOf())
        if (isEmpty) {
            val checked = dialog.checked
            if (checked == null || checked.isEmpty()) {
                // 未传入已选项时，默认选中 isNot 为 1 的学员
                dialog.adapter.checked.addAll(dialog.list.filter { it.isNot == 1 }.map { it.stuId?:"" })
            } else {
                dialog.adapter.checked.addAll(checked.map {
                    if (dialog.type == ChooseStudentDialog.TYPE_COURSE || dialog.type == ChooseStudentDialog.TYPE_CARD)
                        it.stuId?:"" else it.id?:""
                })
            }
        }
        dialog.adapter.notifyDataSetChanged()
        // The empty view shows only for TYPE_CARD when there are no rows.
        dialog.tv_empty.visibility =
            if (!dialog.list.isEmpty())
                View.GONE
            else
                if (dialog.type == ChooseStudentDialog.TYPE_CARD)
                    View.VISIBLE
                else View.GONE
        activity.dismissDialog()
    }

    /**
     * Codes 700 and 600 clear the stored token and userId, exit the app and open LoginActivity.
     * Other codes fall through to the base handling. The activity's dialog is dismissed in both
     * cases.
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
