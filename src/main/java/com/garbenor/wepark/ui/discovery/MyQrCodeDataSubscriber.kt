/*
 * Fills MyQrCodeActivity's student list from the response. On success the data is cast to a
 * Student list, replaces the shared list's contents and refreshes the adapter. Codes 700 and 600
 * clear token and userId, exit and open LoginActivity, while other errors go to the base handler.
 * The loading dialog is dismissed after either outcome.
 */
package com.garbenor.wepark.ui.discovery

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.login.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * 描述:学员列表二维码
 */
class MyQrCodeDataSubscriber(private val activity: BaseActivity, private val showToast: Boolean, helper:RequestHelper, private val qrActivity:MyQrCodeActivity) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // The cast is unchecked. A null payload becomes an empty list on the next lines, so the
        // screen is cleared instead of failing.
        val list = data as List<Student>?
        qrActivity.list.clear()
        qrActivity.list.addAll(list?: arrayListOf())
        qrActivity.adapter.notifyDataSetChanged()
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        when (code) {
            700,600 -> {
                SPUtils.instance().remove("token").remove("userId").apply()
                (activity.application as WeparkApplication).exit()
                activity.startActivity<LoginActivity>()
            }
            else -> super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
