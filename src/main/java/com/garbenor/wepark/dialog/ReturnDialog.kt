/*
 * Shows a centered confirmation dialog with a refund amount. show() passes the amount through
 * arguments and sets the callback on the instance. OK calls the callback with an empty string and
 * then dismisses; cancel only dismisses.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.dialog_return_card.*

class ReturnDialog : BaseDialogFragment() {

    companion object {
        /**
         * @param money 退款金额
         */
        fun show(fm: FragmentManager, money: Double, callback:StringCallback){
            val dialog = ReturnDialog()
            // The amount lives in arguments, where the lazy money property reads it.
            dialog.arguments = bundleOf("money" to money)
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "return")
        }
    }

    var callback: StringCallback? = null
    // Missing arguments give 0.0.
    private val money: Double by lazy { arguments?.getDouble("money") ?: 0.0 }

    override fun setGravity() = Gravity.CENTER

    override fun initView() {
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Two decimals, for example 12.5 becomes ￥12.50.
        tv_money.text = String.format("退款金额：￥%.2f", money)
        tv_ok.setOnClickListener {
            callback?.onResult("")
            dismissAllowingStateLoss()
        }
    }

    override fun setContentView() = R.layout.dialog_return_card
}
