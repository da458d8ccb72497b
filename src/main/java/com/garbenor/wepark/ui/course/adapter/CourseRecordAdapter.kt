/*
 * Binds purchase records to rows showing type, time and amount, with the amount's color chosen
 * from its sign as written in the string.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.CourseRecord
import org.jetbrains.anko.textColorResource

class CourseRecordAdapter(records : ArrayList<CourseRecord>) : HFRecyclerAdapter<CourseRecord>(records,R.layout.item_course_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: CourseRecord) {
        holder.setText(R.id.tv_name, data.purchaseType)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, data.purchaseTime)
        holder.setText(R.id.tv_amount,data.purchaseAmount)
        // The amount is a string, so the sign is read from its first character: "-5" gets the
        // price color, while "5" or "+5" gets green.
        holder.bind<TextView>(R.id.tv_amount).textColorResource = if (data.purchaseAmount.startsWith("-")) R.color.color_text_price else R.color.textColorGreen
    }

}
