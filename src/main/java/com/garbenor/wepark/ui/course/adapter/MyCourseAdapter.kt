/*
 * Lists course names and marks the row whose position equals checked through isSelected. No
 * listener here changes checked, so any change comes from the owner.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCourse

class MyCourseAdapter(courseList: ArrayList<MyCourse>) : HFRecyclerAdapter<MyCourse>(courseList, R.layout.item_my_course_check) {
    /**
     * onBind reads this value, so rows show a new value only after they are rebound.
     */
    var checked: Int = 0

    override fun onBind(holder: ViewHolder, position: Int, data: MyCourse) {
        val tv = holder.bind(R.id.tvName) as TextView
        tv.text = data.courseName
        tv.isSelected = position == checked
    }
}
