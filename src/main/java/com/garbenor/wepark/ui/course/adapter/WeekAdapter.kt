/*
 * Shows one cell per day with its MM.dd date and a weekday letter taken from the position, Sunday
 * at 0. It marks the cell whose date matches CourseFragment.currentDate.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.course.CourseFragment

class WeekAdapter(list: ArrayList<Long>):HFRecyclerAdapter<Long>(list, R.layout.item_week_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: Long) {
        val time=data.toTime("MM.dd")
        val tvWeek=holder.bind<TextView>(R.id.tv_week)
        holder.setText(R.id.tv_date,time)
        tvWeek.text=when(position){
            0->"S"
            1->"M"
            2->"T"
            3->"W"
            4->"T"
            5->"F"
            6->"S"
            else->""
        }
        // Only month and day are compared, so the same date in another year also counts as
        // selected.
        tvWeek.isSelected= time== CourseFragment.currentDate.toTime("MM.dd")
    }
}
