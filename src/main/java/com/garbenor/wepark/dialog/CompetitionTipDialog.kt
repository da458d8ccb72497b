/*
 * Centered dialog with a close button and a button that opens MyWorldActivity with an index extra
 * of 2 and then dismisses itself.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import org.jetbrains.anko.startActivity

class CompetitionTipDialog : BaseDialogFragment() {
    override fun setContentView(): Int {
        return R.layout.dialog_competition_tip
    }

    override fun setGravity(): Int {
        return Gravity.CENTER
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_see).setOnClickListener {
            // Anko's startActivity turns the pair into an intent extra named index.
            requireActivity().startActivity<MyWorldActivity>("index" to 2)
            dismissAllowingStateLoss()
        }
    }



}
