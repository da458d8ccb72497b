/*
 * A centred confirmation dialog whose message and button labels come from the arguments, with
 * defaults when they are absent. In alert mode the two buttons are replaced by a single alert
 * button, and taps outside the window do not cancel it. OK and cancel report through
 * OnClickCallback before dismissing. onDismiss reports to a separate OnDismiss callback and skips
 * only dismissals caused by the cancel button in non-alert mode.
 */
package com.garbenor.wepark.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.screenWidth
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_tip.*
import org.jetbrains.anko.wrapContent

class TipDialog : DialogFragment() {
    /**
     * Only the cancel button sets this, so onDismiss can tell that case apart from other
     * dismissals.
     */
    private var isCancelDismiss = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tip, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is 85% of the screen width, for example 918 px on a 1080 px screen, with
        // height fitting the content.
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Alert dialogs ignore taps outside the window.
        dialog?.setCanceledOnTouchOutside(!isAlert)
    }

    private val msg: CharSequence by lazy {
        arguments?.getCharSequence("msg") ?: "是否确定取消订单？"
    }
    private val ok: String by lazy {
        arguments?.getString("ok") ?: "确认"
    }
    private val isAlert: Boolean by lazy {
        // A missing arguments bundle and a missing key both mean non-alert.
        arguments?.getBoolean("isAlert", false) ?: false
    }
    private val cancel: String by lazy {
        arguments?.getString("cancel") ?: "关闭"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAlert) {
            tv_cancel.gone()
            tv_ok.gone()
            tv_alert.visible()
            alert_line.visible()
        }
        tv_msg.text = msg
        tv_ok.text = ok
        tv_cancel.text = cancel
        tv_cancel.setOnClickListener {
            callback?.onCancel()
            isCancelDismiss = true
            dismiss()
        }
        tv_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_alert.setOnClickListener {
            dismiss()
        }
    }

    interface OnClickCallback {
        fun onCancel()
        fun onOk()
    }

    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    interface OnDismiss {
        fun onDismiss()
    }

    private var dismissCallbak: OnDismiss? = null

    fun setDismissCallback(callback: OnDismiss) {
        dismissCallbak = callback
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Alert dialogs always notify; non-alert dialogs notify unless closed through cancel, so
        // the close icon and OK still notify.
        if (!isCancelDismiss && !isAlert) {
            dismissCallbak?.onDismiss()
        } else if (isAlert) {
            dismissCallbak?.onDismiss()
        }
    }


}
