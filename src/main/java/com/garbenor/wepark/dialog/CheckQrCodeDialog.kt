/*
 * A centered dialog that draws a QR code generated from the "qrinfo" argument, with a title shown
 * only when one was passed and a close icon that dismisses it. onStart darkens the area behind the
 * dialog more strongly.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.getQRcodeImg

class CheckQrCodeDialog : BaseDialogFragment() {
    override fun setContentView(): Int {
        return R.layout.dialog_check_qrcode
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    private val qrinfo by lazy { arguments?.getString("qrinfo") }

    private val title by lazy { arguments?.getString("title") }

    override fun initView() {
        if (!title.isNullOrEmpty()) {
            // The title view is made visible only in this branch, when a non-empty title was
            // given.
            visible(findView(R.id.tv_title))
            findView<TextView>(R.id.tv_title).text = title
        }
        findView<ImageView>(R.id.ivqr).setImageBitmap(getQRcodeImg(context, qrinfo))
        findView<ImageView>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; the changed params are assigned back to attributes so the
        // new dim amount takes effect.
        dialog?.window?.apply {
            val params = attributes
            params.dimAmount = 0.9f
            attributes = params
        }
    }
}
