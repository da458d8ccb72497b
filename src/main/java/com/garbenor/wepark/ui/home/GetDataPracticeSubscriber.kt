package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Practice
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.loadLongImage
import com.garbenor.wepark.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * Fills the detail screen from a practice item (type 3) and wires the player to the activity.
 */
class GetDataPracticeSubscriber(
    private val baseActivity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val activity: VideoDetailActivity
) : ResultDataSubscriber<Practice>(helper) {
    override fun onSuccess(msg: String?, data: Practice?) {
        data?.let {
            // Must be set before mController is first read below, because the controller copies
            // the title when it is created.
            activity.videoTitle = it.videoName
            activity.tv_name.text = it.videoName
            activity.tv_introduce.text = it.synopsis
            activity.tv_score.text = "${it.integral}积分"
            // studyStatus 2 means studied; any other value shows the unstudied style, and that
            // label later decides whether completion reports status.
            activity.tv_state.text = if (it.studyStatus == 2) {
                activity.tv_state.textColorResource = R.color.colorDeepGreen
                activity.tv_state.setBackgroundResource(R.drawable.bg_green_1dp)
                "已学习"
            } else {
                activity.tv_state.textColorResource = R.color.colorYellow
                activity.tv_state.setBackgroundResource(R.drawable.bg_orange_1dp)
                "未学习"
            }

            // The long image is skipped when the diagram is null or empty, leaving iv_detail
            // unchanged.
            if (!(it.detailedDiagram.isNullOrEmpty()))
                loadLongImage(it.detailedDiagram, activity, activity.iv_detail)
            // The video URL doubles as the cover image source, so Glide draws a frame from it.
            GlideUtil.load(activity, it.videoURL, activity.iv_cover, 0)
            activity.mVideoView.setUrl(it.videoURL)
            activity.tv_course.text = "布置运动营：${it.packageName}"
            // The controller is attached only after data arrives, so the lazy controller is built
            // with the loaded title.
            activity.mVideoView.setVideoController(activity.mController)
            activity.mVideoView.setOnStateChangeListener(activity)
        }
        // The dialog is dismissed even when data is null.
        baseActivity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Codes 700 and 600 clear the stored token and userId, exit the app and open login; other
     * codes go to the default handling.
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
