/*
 * Handles the user-info request on the place-detail screen. On success it fills the booker name
 * and phone fields from the returned user. On error, codes 700 and 600 clear the stored login and
 * open the login screen, and other codes go to the base handler. Both paths then dismiss the
 * loading dialog, and the constructor flag decides whether the base class shows toasts.
 */
package com.garbenor.wepark.ui.home

import android.widget.EditText
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.UserInfo
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class PlaceDetailInfoSubscriber (private val activity:BaseActivity,
                                 private val showToast:Boolean,
                                 helper:RequestHelper,
                                 private val placeActivity: PlaceDetailActivity
                                ):ResultDataSubscriber<Any>(helper){
    override fun onSuccess(msg: String?, data: Any?) {
        (data as? UserInfo)?.run {
            placeActivity.findViewById<EditText>(R.id.et_name).setText(userName)
            placeActivity.findViewById<EditText>(R.id.et_phone).setText(userPhone)
        }
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // 700 / 600: login no longer valid, clear it and go back to login
        if (code == 700 || code == 600) {
            // The token and user id are removed before the application exits, so the login screen
            // opens with no saved session.
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(activity, LoginActivity::class.java, emptyArray())
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }

}
