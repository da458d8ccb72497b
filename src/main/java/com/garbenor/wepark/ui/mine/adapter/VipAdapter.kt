/*
 * Binds VIP plans to item_vip rows, showing the name, a two-decimal price with a resized currency
 * sign, and a duration with a unit chosen from timeType. The row at position check is drawn as
 * selected.
 */
package com.garbenor.wepark.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Vip

import org.jetbrains.anko.textColorResource

class VipAdapter(vips: ArrayList<Vip>) : HFRecyclerAdapter<Vip>(vips, R.layout.item_vip) {

    /**
     * Position of the selected plan, defaulting to 0. Only onBind reads it, so a change shows
     * after the adapter is notified.
     */
    var check = 0

    override fun onBind(holder: ViewHolder, position: Int, data: Vip) {
        val bg = holder.bind<View>(R.id.ll_bg)
        val nameView = holder.bind<TextView>(R.id.tv_name)
        val priceView = holder.bind<TextView>(R.id.tv_price)
        val timeView = holder.bind<TextView>(R.id.tv_time)

        nameView.text = data.vipName

        // The price always has two decimals, so 30.0 becomes ¥30.00.
        val price = String.format("¥%.2f", data.price)
        // The size span covers range 0 to 1, the leading ¥ of the formatted string, and leaves the
        // digits at the view's own size.
        priceView.text = SpanBuilder(price)
                .size(0, 1, 23)
                .build()

        // timeType 1 gives days and 2 gives months, and every other value falls to years, so time
        // 3 with timeType 5 reads 3年.
        val time = "${data.time}${when (data.timeType) {
            1 -> "天"
            2 -> "月"
            else -> "年"
        }}"
        timeView.text = time

        // Each branch sets all three colors and the background, so recycled rows never keep a
        // previous highlight.
        if (position == check) {
            nameView.textColorResource = R.color.colorPrimary
            priceView.textColorResource = R.color.colorPrimary
            timeView.textColorResource = R.color.textColor
            bg.setBackgroundResource(R.drawable.bg_check_vip)
        } else {
            nameView.textColorResource = R.color.textColor
            priceView.textColorResource = R.color.textColor
            timeView.textColorResource = R.color.textColor66
            bg.setBackgroundResource(R.drawable.bg_white_10dp)
        }
    }
}
