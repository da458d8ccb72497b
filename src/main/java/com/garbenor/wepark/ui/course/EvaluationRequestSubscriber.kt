/*
 * Handles the stuComment response for EvaluationActivity. On success it replaces the activity's
 * list contents, notifies the adapter and shows tv_empty only when there are no rows. On error
 * codes 700 and 600 it clears the stored login and starts LoginActivity; any other code goes to
 * the base handling. Both the success and the error path stop the refresh spinner and dismiss the
 * dialog.
 */
package com.garbenor.wepark.ui.course

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Evaluation
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class EvaluationRequestSubscriber(
    val activity: BaseActivity,
    val showToast: Boolean,
    requestHelper: RequestHelper,
    val evaluationActivity: EvaluationActivity,
    activity1: EvaluationActivity
) : ResultDataSubscriber<ArrayList<Evaluation>>(requestHelper) {
    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: ArrayList<Evaluation>?) {
            evaluationActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            // Clearing before addAll makes each refresh replace the rows instead of appending to
            // them; null data leaves the list empty, so tv_empty becomes visible.
            evaluationActivity.list.clear()
            evaluationActivity.list.addAll(data ?: arrayListOf())
            evaluationActivity.adapter.notifyDataSetChanged()
        evaluationActivity.findViewById<TextView>(R.id.tv_empty).visibility =
                if (evaluationActivity.list.isEmpty()) View.VISIBLE else View.GONE
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // 700 and 600 mean the login is no longer valid: clear it and go back to login
        if (code == 700 || code == 600) {
            evaluationActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            // Removes token and userId, calls the application's exit, and then opens
            // LoginActivity.
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
            // Other codes still end the refresh, marked as failed.
            evaluationActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        }
        activity.dismissDialog()
    }
}
