/*
 * Drop-down filter for exchange records that reports the chosen category as its Chinese label
 * through a StringCallback and then closes. The content view and its five click listeners are
 * wired in init, and the callback is supplied later through setCallback. Until then a click only
 * dismisses the popup.
 */
package com.garbenor.wepark.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.layout_filter_exchange_record.view.*
import org.jetbrains.anko.dip

class GoodsExchangeFilterPop(context: Context) : PopupWindow(context) {
    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_filter_exchange_record, null)
        contentView?.let {
            it.tv_all.setOnClickListener {
                // The "all" option reports the label 商品类型 rather than a single category name.
                callback?.onResult("商品类型")
                dismiss()
            }
            it.tv_goods.setOnClickListener {
                callback?.onResult("实物")
                dismiss()
            }
            it.tv_course.setOnClickListener {
                callback?.onResult("运动营")
                dismiss()
            }
            it.tv_ticke.setOnClickListener {
                callback?.onResult("门票")
                dismiss()
            }
            it.tv_coupon.setOnClickListener {
                callback?.onResult("优惠券")
                dismiss()
            }
        }

        // The 100dp width is converted to pixels for the device density, and the height follows
        // the content.
        width = context.dip(100)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With a background set, the outside-touchable and focusable flags let a tap outside the
        // popup or the back key close it.
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * This is initialised after the init block, which works because the listeners read it only
     * when clicked.
     */
    private var callback: StringCallback? = null

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
