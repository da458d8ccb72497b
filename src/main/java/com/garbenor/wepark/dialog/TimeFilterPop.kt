/*
 * A small dropdown with four time-range choices; each passes a fixed label string to the
 * registered callback and closes the popup. The callback must be set through setCallback before a
 * choice is tapped, otherwise a tap only dismisses the popup.
 */
package com.garbenor.wepark.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.layout_filter_time.view.*
import org.jetbrains.anko.dip

class TimeFilterPop (context: Context):PopupWindow(context){

    private var callback:StringCallback?=null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_filter_time, null,false).apply {
            tv_all.setOnClickListener {
                callback?.onResult("上课时间")
                dismiss()
            }
            tv_week.setOnClickListener {
                callback?.onResult("最近一周")
                dismiss()
            }
            tv_month.setOnClickListener {
                callback?.onResult("最近一月")
                dismiss()
            }
            tv_year.setOnClickListener {
                callback?.onResult("最近一年")
                dismiss()
            }
        }
        this.contentView=contentView
        // The width is fixed at 100dp, converted to pixels for the device; the height follows the
        // content.
        this.width=context.dip(100)
        this.height= ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        // Allowing outside touches and focus lets a tap elsewhere or the back key dismiss the
        // popup.
        this.isOutsideTouchable=true
        this.isFocusable=true
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }

}
