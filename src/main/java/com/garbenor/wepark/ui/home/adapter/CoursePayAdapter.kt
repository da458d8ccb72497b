/*
 * Lists paid course packages in item_pay_course rows. Only a package with at least count hours
 * left can be picked, and checked holds the picked position.
 */
package com.garbenor.wepark.ui.home.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.PayCourse

class CoursePayAdapter(list: ArrayList<PayCourse>, val count: Int) :
    HFRecyclerAdapter<PayCourse>(list, R.layout.item_pay_course) {
    /**
     * -1 means nothing is picked.
     */
    var checked = -1
    override fun onBind(holder: ViewHolder, position: Int, data: PayCourse) {
        (holder.bind(R.id.tv_name) as TextView).apply {
            text = SpanBuilder(data.name + " (剩余：" + data.courseNum + "课时)")
                .color(this@CoursePayAdapter.context, 0, data.name.length, R.color.textColor66).build()
            // Rows short of count are dimmed, e.g. count 2 with courseNum 1 gives alpha 0.5, and
            // their clicks do nothing.
            if (data.courseNum >= count) {
                alpha = 1f
            } else {
                alpha = 0.5f
            }
            isSelected = position == checked
            setOnClickListener {
                if (data.courseNum >= count) {
                    checked = position
                    // Rebinds every row so the old pick loses isSelected and the new one gains it.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
