/*
 * Shows a game's description next to a video player whose cover image is loaded from the same URL,
 * with a play button that starts playback. The companion show packs the URL and text into
 * arguments, which initView reads lazily. initView registers with EventBus and attaches the dialog
 * as a player state listener. onDismiss undoes both and releases the player, so every close path,
 * including the code 11 event, goes through the same cleanup.
 */
package com.garbenor.wepark.dialog

import android.content.DialogInterface
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.dialog_game_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class GameInfoDialog: BaseDialogFragment(), BaseVideoView.OnStateChangeListener {


    override fun setContentView(): Int = R.layout.dialog_game_info

    override fun setGravity(): Int  = Gravity.CENTER

    /**
     * This is null when the dialog was built without arguments, in which case setUrl and the cover
     * load receive null.
     */
    private val video by lazy { arguments?.getString("video") }
    private val content by lazy { arguments?.getString("content") }


    /**
     * Built on first access in initView, with the control bar's fullscreen button hidden so
     * playback stays inside the dialog.
     */
    private val mController by lazy {
        StandardVideoController(requireContext()).apply {
            val titleView = object : TitleView(requireContext()){
            }
            titleView.setTitle("游戏介绍")
            val vodControlView = object : VodControlView(requireContext()){
            }
            vodControlView.findViewById<View>(R.id.fullscreen).invisible()
            addControlComponent(
                object : CompleteView(requireContext()){},
                object : ErrorView(requireContext()){},
                object : PrepareView(requireContext()){},
                titleView,
                object : GestureView(requireContext()){},
                vodControlView
            )

        }
    }

    override fun initView() {
        tv_content.text = content

        mVideoView.setUrl(video)
        mVideoView.setVideoController(mController)
        mVideoView.setOnStateChangeListener(this)
        GlideUtil.load(requireContext(),video,iv_cover, 0)

        // URLs ending in png, jpg or jpeg, case-insensitively, are treated as still images: the
        // play button is hidden and only the cover shows. For example, "a.JPG" hides the button
        // while "a.mp4" keeps it.
        if (video?.endsWith("png",true) == true || video?.endsWith("jpg",true) == true){
            iv_player.gone()
        } else if (video?.endsWith("jpeg",true) == true){
            iv_player.gone()
        }
        // Starting playback hides the cover and the button; onPlayStateChanged brings both back
        // when playback completes, so the clip can be started again.
        iv_player.setOnClickListener {
            mVideoView.start()
            iv_cover.gone()
            iv_player.gone()
        }
        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // This registration is paired with the unregister in onDismiss, which ties the event
        // subscription to the dialog being shown.
        EventBus.getDefault().register(this)

    }


    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_PREPARED -> {
                Log.e("Video playState","视频准备就绪")
            }
            VideoView.STATE_PLAYBACK_COMPLETED -> {
                iv_cover.visible()
                iv_player.visible()
            }
        }
    }
    /**
     * eventbus 接收通知
     */
    @Subscribe
    fun onParentPause(e: EmptyEvent) {
        // Only an EmptyEvent with code 11 closes the dialog; other codes are ignored.
        if (e.code == 11) dismissAllowingStateLoss()
    }


    override fun onDismiss(dialog: DialogInterface){
        super.onDismiss(dialog)

        // Releasing stops the player, and removing the listener means no later state change
        // reaches this fragment.
        if (mVideoView != null){
            mVideoView.release()
            mVideoView.removeOnStateChangeListener(this)
        }
        EventBus.getDefault().unregister(this)

    }

    companion object {
        fun show(fm: FragmentManager,video: String,content: String ){
            val dialog = GameInfoDialog().apply {
                arguments = bundleOf(
                    "video" to video,
                    "content" to content
                )
            }
            dialog.showAllowingStateLoss(fm, "game")
        }

    }
}
