package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * Marks a practice video as studied after playback completes and refreshes the label.
 */
class PlayStateUpdateSubscriber(
    private val baseActivity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val activity: VideoDetailActivity
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        // Switching the label to "已学习" stops a later completion from sending the update again.
        activity.tv_state.textColorResource = R.color.colorDeepGreen
        activity.tv_state.setBackgroundResource(R.drawable.bg_green_1dp)
        activity.tv_state.text = "已学习"
        // EmptyEvent(3) is broadcast so other screens listening on the default bus can refresh.
        EventBus.getDefault().post(EmptyEvent(3))
        baseActivity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Codes 700 and 600 log the user out and open login; the label stays "未学习" on any failure, so
     * a later completion retries.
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
