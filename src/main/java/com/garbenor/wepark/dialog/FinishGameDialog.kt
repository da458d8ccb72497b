/*
 * Collects the red and blue final scores in a centered dialog and hands them to the caller as
 * integers. The companion show attaches the ScoreCallback before showing the dialog. OK only
 * reports and closes once both fields are non-empty.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_finish_game.*

class FinishGameDialog: BaseDialogFragment() {


    override fun setContentView(): Int = R.layout.dialog_finish_game

    override fun setGravity(): Int = Gravity.CENTER



    override fun initView() {
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_ok.setOnClickListener {
            val redS = et_red.text.toString()
            // An empty field shows a prompt and keeps the dialog open, so onResult never receives
            // a missing score.
            if (redS.isEmpty()) {
                myToast("请输入红方得分")
                return@setOnClickListener
            }
            val blueS = et_blue.text.toString()
            if (blueS.isEmpty()) {
                myToast("请输入蓝方得分")
                return@setOnClickListener
            }
            callback?.onResult(Integer.parseInt(redS), Integer.parseInt(blueS))
            dismissAllowingStateLoss()
        }
    }


    // If this is left null, OK still dismisses the dialog but reports nothing.
    var callback: ScoreCallback? = null



    companion object {
        fun show(fm: FragmentManager,callback: ScoreCallback){
            val dialog = FinishGameDialog()
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "finish")
        }
    }

    interface ScoreCallback{
        fun onResult(red: Int,blue: Int)
    }



}
