/*
 * Single-choice course list where each row shows the name, the remaining courseNum and a checked
 * or unchecked image, depending on whether the row's position equals checked.
 */
package com.garbenor.wepark.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCourseList

class MyCoursListAdapter(names: ArrayList<MyCourseList>) : HFRecyclerAdapter<MyCourseList>(names, R.layout.item_my_course_list) {
    /**
     * Position of the selected row. It starts at 0, so the first row shows as checked before any
     * tap.
     */
    var checked = 0

    override fun onBind(holder: ViewHolder, position: Int, data: MyCourseList) {
        holder.setText(R.id.tvName, data.name)
        holder.setText(R.id.tvCourse, "（剩余：${data.courseNum} 课时）")
        holder.bind(R.id.vchoose).setBackgroundResource(if (position == checked) R.mipmap.coupon_checked else R.mipmap.coupon_uncheck)
        holder.itemView.setOnClickListener {
            // Stores this row's position and redraws every row, so the previous choice goes back
            // to the unchecked image.
            checked = position
            notifyDataSetChanged()
        }
    }
}
