/*
 * Bottom dialog with one wheel listing 全部 followed by the current year and the five before it,
 * seven entries in all, with 全部 selected first. Confirming passes the selected label to the
 * callback unchanged, so the caller receives either 全部 or a year ending in 年.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.view.WheelView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import java.util.Calendar

class ChooseYearDialog : BaseDialogFragment() {
    var callback: StringCallback? =null

    override fun setContentView() = R.layout.dialog_choose_year

    override fun setGravity() = Gravity.BOTTOM

    override fun initView() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val list = arrayListOf<String>()
        list.add("全部")
        // i runs from 0 to 5, counting back from this year, newest first.
        for (i in 0..5) {
            list.add("${year - i}年")
        }
        requireView().findViewById<WheelView>(R.id.wv_1).items = list
        requireView().findViewById<WheelView>(R.id.wv_1).seletion = 0
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            callback?.onResult(requireView().findViewById<WheelView>(R.id.wv_1).seletedItem)
            dismissAllowingStateLoss()
        }
    }
}
