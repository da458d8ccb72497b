/*
 * Handles the site list response. It appends the returned sites to typeList after its fixed first
 * entry, copies every name into filters and redraws the filter list. Codes 700 and 600 clear the
 * stored token and userId, exit the application and open LoginActivity.
 */
package com.garbenor.wepark.ui.worldcup

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

class RefereeWorldListSiteSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    owner: RequestHelper,
    private val owner1: RefereeWorldListActivity
) : ResultDataSubscriber<List<CommonData>>(owner) {
    override fun onSuccess(msg: String?, data: List<CommonData>?) {
        owner1.typeList.addAll(data ?: arrayListOf())
        // Maps the whole typeList, including its first entry, so while filters starts empty,
        // filter position i names typeList[i].
        owner1.filters.addAll(owner1.typeList.map { it.name })
        owner1.filterAdapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // Unlike the list subscriber, there is no refresh layout to finish here.
        if (code==700 || code==600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        }else{
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
