/*
 * Binds joined courses to rows with cover image, name and signup time, a class-hour line shown
 * only for one course type, and an unpaid marker driven by the payment status.
 */
package com.garbenor.wepark.ui.course.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.JoinedCourse

class JoinedCourseAdapter(datas: ArrayList<JoinedCourse>) : HFRecyclerAdapter<JoinedCourse>(datas, R.layout.item_joined_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: JoinedCourse) {
        holder.bind<SimpleDraweeView>(R.id.iv_joined_course).setImageURI(data.packageImg)
        holder.setText(R.id.tv_name, data.courseNameStore)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "报名时间：${data.courseTime}")

        holder.bind<TextView>(R.id.tv_class_hour).run {
            // Only type 1 shows the class-hour count; every other type hides the view, so
            // rebinding a recycled row always resets its visibility.
            when (data.type) {
                1 -> {
                    visible()
                    // The span positions 0 to 6 match the length of the fixed label prefix, so
                    // only that label gets the grey color and the count keeps the view's own
                    // color.
                    text = SpanBuilder("已上课时数：${data.courseNums}课时").color(this@JoinedCourseAdapter.context, 0, 6, R.color.textColor66).build()
                }
                else -> {
                    gone()
                }
            }
        }

        // Only payStatus 2 hides the unpaid marker; any other value, including unknown ones, shows
        // it.
        holder.bind<View>(R.id.tv_un_pay).visibility = if (data.payStatus == 2) View.GONE else View.VISIBLE
    }
}
