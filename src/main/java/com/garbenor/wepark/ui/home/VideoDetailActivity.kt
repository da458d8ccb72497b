package com.garbenor.wepark.ui.home

import android.util.Log
import android.widget.SeekBar
import android.widget.TextView

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity

import kotlinx.android.synthetic.main.activity_video_detail.*

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

/**
 * Screen for one video: type 3 loads a practice item by id, courseId and scId; any other type
 * loads a benefits video by id alone.
 */
class VideoDetailActivity : TransparentStatusBarActivity(),
    BaseVideoView.OnStateChangeListener {
    /**
     * Defaults to 1 when the extra is absent, which selects the "线上课得积分" title and the
     * benefits-video endpoint.
     */
    private val type: Int by lazy { intent.getIntExtra("type", 1) }
    private val id: String by lazy { intent.getStringExtra("id") ?: "" }
    private val courseId: String by lazy {intent.getStringExtra("courseId") ?: ""}
    private val scId: String by lazy { intent.getStringExtra("scId") ?: ""}
    var videoTitle = ""
    /**
     * Built lazily on first access, so the title is read from videoTitle at that moment; the data
     * subscribers set videoTitle before touching mController, otherwise the title would stay
     * empty.
     */
    val mController: StandardVideoController by lazy {
        val controller = StandardVideoController(this@VideoDetailActivity)
        //根据控制器类型要求添加不同的控制条
        val titleView = object : TitleView(this@VideoDetailActivity) {}
        titleView.setTitle(videoTitle)
        val vodControlView = object : VodControlView(this@VideoDetailActivity) {}
        // 禁止拖动进度条
        vodControlView.findViewById<SeekBar>(R.id.seekBar).setOnTouchListener { _, _ -> true }
        val completeView = object : CompleteView(this@VideoDetailActivity) {}
        val errorView = object : ErrorView(this@VideoDetailActivity) {}
        val prepareView = object : PrepareView(this@VideoDetailActivity) {}
        val gestureControlView = object : GestureView(this@VideoDetailActivity) {}

        // Components are layered in this order, so later ones sit above earlier ones.
        controller.addControlComponent(
            completeView,
            errorView,
            prepareView,
            titleView,
            gestureControlView,
            vodControlView
        )
        controller
    }

    override fun setContentView(): Int {
        return R.layout.activity_video_detail
    }

    override fun initClick() {
        // Starting playback hides the cover and play button; they come back when playback
        // completes.
        iv_play.setOnClickListener {
            mVideoView.start()
            iv_cover.gone()
            iv_play.gone()
        }
    }

    override fun initView() {
        if (type == 3) {
            tv_course.visible()
            setTitle("课后练习")
        } else {
            setTitle(if (type == 1) "线上课得积分" else "看视频得奖励")
        }
        // The title is set before the request so the screen shows the right heading while data
        // loads.
        getData()
    }

    /**
     * 初始化数据
     */
    private fun getData() {
        if (type == 3) {
            HttpManager.afterSourceDetail(
                id,
                courseId, scId
            )
                .defaultScheduler()
                .subscribe(GetDataPracticeSubscriber(this, true, this, this))
        } else {
            HttpManager.queryBenefitsVideosInfo(id).defaultScheduler()
                .subscribe(
                    GetDataVideoBeanSubscriber(
                        this,
                        true,
                        this,
                        this@VideoDetailActivity
                    )
                )
        }

    }

    /**
     * 播放器状态监听
     */
    override fun onPlayerStateChanged(playerState: Int) {

    }

    /**
     * 播放状态监听
     */
    override fun onPlayStateChanged(playState: Int) {
        // Only completion and the prepared state are handled; other states are ignored.
        when(playState){
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                iv_cover.visible()
                iv_play.visible()
                // The label text is the only record of study state here, so the reward or status
                // request is sent only while it still reads "未学习"; the subscribers switch it to
                // "已学习", which keeps a replay from sending it again.
                val tvTag = tv_state as TextView
                if (tvTag.text == "未学习"){
                    if (type == 3) {
                        HttpManager.updateVideoStatus(id,courseId, scId).defaultScheduler()
                            .subscribe(PlayStateUpdateSubscriber(this,true,this,this@VideoDetailActivity))
                    } else {
                        HttpManager.receiveAward(id).defaultScheduler()
                            .subscribe(ReceiveAwardSubscriber(this,true,this,this@VideoDetailActivity))
                    }
                }
            }

            VideoView.STATE_PREPARED -> {
                Log.e("Video playState","视频准备就绪")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and detaches this listener so no state callbacks reach a destroyed
        // activity.
        if (mVideoView != null) {
            mVideoView.release()
            mVideoView.removeOnStateChangeListener(this)
        }
    }
}
