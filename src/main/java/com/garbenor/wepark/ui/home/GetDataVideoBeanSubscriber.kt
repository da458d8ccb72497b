package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.VideoBean
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.loadLongImage
import com.garbenor.wepark.utils.glide.GlideUtil

import kotlinx.android.synthetic.main.activity_video_detail.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

/**
 * Fills the detail screen from a benefits video (types other than 3) and wires the player to the
 * activity.
 */
class GetDataVideoBeanSubscriber(
    private val baseActivity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val activity: VideoDetailActivity
) : ResultDataSubscriber<VideoBean>(helper) {
    override fun onSuccess(msg: String?, data: VideoBean?) {
        data?.let {
            // Set before mController is first read below, since the controller takes its title at
            // creation.
            activity.videoTitle = it.name
            activity.tv_name.text = it.name
            activity.tv_introduce.text = it.introduce
            activity.tv_score.text = "${it.integral}积分"
            // Here study == 1 means studied, unlike the practice flow where studyStatus 2 does;
            // other values show "未学习".
            activity.tv_state.text = if (it.study == 1) {
                activity.tv_state.textColorResource = R.color.colorDeepGreen
                activity.tv_state.setBackgroundResource(R.drawable.bg_green_1dp)
                "已学习"
            } else {
                activity.tv_state.textColorResource = R.color.colorYellow
                activity.tv_state.setBackgroundResource(R.drawable.bg_orange_1dp)
                "未学习"
            }
            // The long image loads only when introductionDrawing is non-empty.
            if (!(it.introductionDrawing.isNullOrEmpty()))
                loadLongImage(it.introductionDrawing, activity, activity.iv_detail)
            // The video URL is also used as the cover image, so Glide renders a frame from it.
            GlideUtil.load(activity, it.courseVideo, activity.iv_cover, 0)
            activity.mVideoView.setUrl(it.courseVideo)
            // Attaching the controller here builds it with the title just loaded.
            activity.mVideoView.setVideoController(activity.mController)
            activity.mVideoView.setOnStateChangeListener(activity)
        }
        // Dismissed whether or not data was present.
        baseActivity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Codes 700 and 600 end the session: stored token and userId are removed, the app exits and
     * login opens.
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
