/*
 * Centred, frameless message dialog that closes itself three seconds after its view is created.
 * onCreate sets the style, and onActivityCreated sizes the window and blocks cancelling by outside
 * touch. onViewCreated fills the text and starts the countdown, which onDestroyView cancels. Every
 * dismissal, whether by timer or otherwise, reaches onDismiss, which notifies the optional
 * OnDismiss callback.
 */
package com.garbenor.wepark.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.screenWidth
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_msg.*
import org.jetbrains.anko.wrapContent

class MsgDialog : DialogFragment() {
    interface OnDismiss {
        /**
         * 弹框消失时回调
         */
        fun onDismiss()
    }

    private var dismissCallbak: OnDismiss? = null

    /**
     * Without a "msg" argument, the default text 是否确定取消订单？ is shown.
     */
    private val msg by lazy { arguments?.getString("msg") ?: "是否确定取消订单？" }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_msg, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The width is 85% of the screen, so a 1080px screen gives a 918px window, and the height
        // wraps the content.
        dialog?.window?.let { it.setLayout((screenWidth(this) * 0.85).toInt(), wrapContent) }
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_msg.text = msg
        countDownTimer.start()
    }

    override fun onDestroyView() {
        // Cancelling here stops onFinish from calling dismiss after the view has been torn down.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    //计时器
    private val countDownTimer by lazy {
        // The timer runs 3000 ms in total with 1000 ms ticks. The ticks are ignored, and only
        // onFinish acts.
        object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                dismiss()
            }

        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallbak?.onDismiss()
    }

    fun setDismissCallback(callback: OnDismiss) {
        this.dismissCallbak = callback
    }
}
