/*
 * Drop-down popup that offers four coupon filters. Each tap passes that option's label text to the
 * callback from setCallback and then closes the popup. The listeners read the field only when
 * tapped, so the callback can be set after construction, and with none set a tap only dismisses.
 */
package com.garbenor.wepark.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.jetbrains.anko.dip

class CouponFilterPop(context: Context) : PopupWindow(context) {

    private var callback: StringCallback? = null

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.layout_filter_coupon, null)
        contentView = view


        view?.apply {
            findViewById<TextView>(R.id.tv_all).setOnClickListener {
                // The result is this literal label text, not a code or an index.
                callback?.onResult("全部")
                dismiss()
            }
            findViewById<TextView>(R.id.tv_used).setOnClickListener {
                callback?.onResult("已使用")
                dismiss()
            }

            findViewById<TextView>(R.id.tv_unused).setOnClickListener {
                callback?.onResult("未使用")
                dismiss()
            }

            findViewById<TextView>(R.id.tv_disable).setOnClickListener {
                callback?.onResult("已过期")
                dismiss()
            }
        }



        // Width is a fixed 100 dp converted to pixels for the screen density, and the height
        // follows the inflated layout.
        width = context.dip(100)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        //点其他收回
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        // Outside taps close the popup only because a non-null background is set above. Being
        // focusable also lets the back key close it.
        isOutsideTouchable = true
        isFocusable = true
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
