/*
 * Binds course names to a single-choice list, showing the checked or unchecked image for each row
 * depending on whether its position equals checked.
 */
package com.garbenor.wepark.ui.course.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCourse
import org.jetbrains.anko.backgroundResource

class ClassHourChooseAdapter(names: ArrayList<MyCourse>) : HFRecyclerAdapter<MyCourse>(names, R.layout.item_class_hour) {

    /**
     * Defaults to the first row; it is a plain property, so after changing it the caller must
     * notify the adapter to redraw the marks.
     */
    var checked = 0

    override fun onBind(holder: ViewHolder, position: Int, data: MyCourse) {
        holder.setText(R.id.tv_name, data.courseName)
        holder.bind<View>(R.id.vchoose).backgroundResource = if (position == checked) R.mipmap.coupon_checked else R.mipmap.coupon_uncheck
    }
}
