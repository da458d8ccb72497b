package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * Claims the reward for a benefits video after playback completes, then marks it studied.
 */
class ReceiveAwardSubscriber(
    private val baseActivity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val activity: VideoDetailActivity
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // The success toast is shown here in addition to any toast the base class shows.
        activity.myToast("奖励领取成功")
        // Setting "已学习" prevents a replay from claiming the reward twice.
        activity.tv_state.textColorResource = R.color.colorDeepGreen
        activity.tv_state.setBackgroundResource(R.drawable.bg_green_1dp)
        activity.tv_state.text = "已学习"
        // EmptyEvent(3) notifies listeners on the default bus that study state changed.
        EventBus.getDefault().post(EmptyEvent(3))
        baseActivity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Codes 700 and 600 clear the session and open login; on failure the label keeps "未学习", so the
     * claim can be retried on the next completion.
     */
    override fun onError(code: Int, msg: String) {
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (baseActivity.application as WeparkApplication).exit()
            baseActivity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        baseActivity.dismissDialog()
    }
}
