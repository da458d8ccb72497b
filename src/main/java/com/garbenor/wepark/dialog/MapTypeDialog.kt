/*
 * Bottom sheet for picking a map app, where each option sends a one-letter code through callback
 * and closes the dialog.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_map_type.*

class MapTypeDialog : BaseDialogFragment() {
    override fun setContentView() = R.layout.dialog_map_type

    override fun setGravity() = Gravity.BOTTOM

    override fun initView() {
        tv_gaode.setOnClickListener {
            callback?.onResult("a")
            dismissAllowingStateLoss()
        }
        tv_baidu.setOnClickListener {
            callback?.onResult("b")
            dismissAllowingStateLoss()
        }
        tv_tencent.setOnClickListener {
            callback?.onResult("t")
            dismissAllowingStateLoss()
        }
    }

    // The caller assigns this before showing the dialog. If it stays null, a choice only closes
    // the dialog.
    var callback: StringCallback? = null
}
