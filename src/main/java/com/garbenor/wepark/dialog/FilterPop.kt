/*
 * Small popup menu with three filter options; tapping one sends that option's label text to the
 * callback and closes the popup. The callback is supplied through setCallback after the popup is
 * constructed.
 */
package com.garbenor.wepark.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.layout_filter.view.*
import org.jetbrains.anko.dip

class FilterPop(context: Context) : PopupWindow(context) {

    init {
        // The listeners read callback at tap time, so a callback set after construction is used;
        // if none is set, a tap only dismisses the popup.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_filter, null)?.apply {
            tv_all.setOnClickListener {
                callback?.onResult("全部记录")
                dismiss()
            }
            tv_add.setOnClickListener {
                callback?.onResult("增加")
                dismiss()
            }
            tv_reduce.setOnClickListener {
                callback?.onResult("扣除")
                dismiss()
            }
        }
        // Fixed width of 100dp; the height follows the content.
        width = context.dip(100)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The transparent background, together with outside touch and focus, lets a tap outside
        // the popup close it.
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * This is declared after init, so its null initializer runs after the block; any callback has
     * to come from setCallback once the object exists.
     */
    private var callback: StringCallback? = null

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
