/*
 * Fills a SwitchStudentDialog's student list from a request result and handles a failed request.
 * On success it replaces the dialog's list, marks the preselected student's id in the adapter and
 * redraws. On error code 700 or 600 it clears the stored token and userId, exits the application
 * and opens the login screen. Both paths dismiss the activity's progress dialog.
 */
package com.garbenor.wepark.dialog

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class StudentRequestSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val dialog: SwitchStudentDialog
) : ResultDataSubscriber<List<Student>>(helper) {
    override fun isShowToast() = showToast
    override fun onSuccess(msg: String?, data: List<Student>?) {
        dialog.list.clear()
        // A null result empties the list instead of leaving the old entries in place.
        dialog.list.addAll(data ?: arrayListOf())
        if(dialog.checked!=null){
            dialog.adapter.checked.add(dialog.checked!!.id?:"")
        }
        dialog.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        if (code == 700||code==600) {
            // session is no longer valid: clear login data and go back to login
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }

}
