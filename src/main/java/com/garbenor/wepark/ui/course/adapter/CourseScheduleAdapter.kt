/*
 * Binds schedule entries to rows that each contain a nested RecyclerView, giving that inner list a
 * vertical linear layout manager on every bind.
 */
package com.garbenor.wepark.ui.course.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Data
import com.garbenor.wepark.utils.interfaces.StringCallback

class CourseScheduleAdapter(scheduleList: ArrayList<Data>) : HFRecyclerAdapter<Data>(scheduleList, R.layout.item_course_schedule) {
    var callback: StringCallback? = null

    override fun onBind(holder: ViewHolder, position: Int, data: Data) {
        // A new layout manager is created each time a row is bound, including when a recycled row
        // is rebound.
        holder.bind<RecyclerView>(R.id.rv_schedule).layoutManager = LinearLayoutManager(context)

    }

}
