/*
 * Shows one cell per Long value, with the date text formatted from the value and the weekday label
 * taken only from the position. The checked field picks at most one highlighted cell, read during
 * each bind.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import java.util.ArrayList
import org.jetbrains.anko.textColorResource

class WeekAdapter(timeList: ArrayList<Long>) : HFRecyclerAdapter<Long>(timeList, R.layout.item_week) {

    /**
     * -1 matches no position, so nothing is highlighted until a caller sets it; cells change only
     * when they are rebound.
     */
    var checked = -1
    override fun onBind(holder: ViewHolder, position: Int, data: Long) {
        val tvWeek = holder.bind<TextView>(R.id.tv_week)
        val tvDate = holder.bind<TextView>(R.id.tv_date)
        val ivChecked = holder.bind<View>(R.id.iv_check)
        // Positions 0 to 5 get six distinct labels; any position from 6 up, such as a seventh
        // item, gets the else label.
        tvWeek.text = when (position) {
            0 -> "一"
            1 -> "二"
            2 -> "三"
            3 -> "四"
            4 -> "五"
            5 -> "六"
            else -> "日"
        }
        tvDate.text = data.toTime("MM.dd")
        // Both branches set the colours and indicator visibility, because a recycled holder keeps
        // the previous cell's state.
        if (checked == position) {
            tvWeek.textColorResource = R.color.white
            tvDate.textColorResource = R.color.white
            ivChecked.visible()
        } else {
            tvWeek.textColorResource = R.color.textColor66
            tvDate.textColorResource = R.color.textColor66
            ivChecked.gone()
        }
    }

}
