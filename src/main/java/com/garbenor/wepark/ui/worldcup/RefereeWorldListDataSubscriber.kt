/*
 * Handles the referee list response. On success it replaces the activity's datas with the result
 * and redraws the list. On failure it ends the pull-to-refresh as failed. Codes 700 and 600 clear
 * the stored token and userId, exit the application and open LoginActivity instead of the default
 * error handling.
 */
package com.garbenor.wepark.ui.worldcup

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class RefereeWorldListDataSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    owner: RequestHelper,
    private val target: RefereeWorldListActivity,
    owner1: RefereeWorldListActivity
) : ResultDataSubscriber<List<WorldCupBean>>(owner) {
    override fun onSuccess(msg: String?, data: List<WorldCupBean>?) {
        target.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        target.datas.clear()
        // A null body empties the list rather than keeping the previous rows.
        target.datas.addAll(data ?: arrayListOf())
        target.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // These codes bypass super.onError, so the default handling does not run for them.
        if (code==700 || code==600) {
            target.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        }else{
            super.onError(code, msg)
            target.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        }
        // Runs after both branches so the loading dialog closes on every error.
        activity.dismissDialog()
    }
}
