/*
 * Binds a CourseVo into an item_shop_course row and hides the start-time and class-hours lines
 * when they have nothing to show.
 */
package com.garbenor.wepark.ui.discovery.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.CourseVo

class ShopCourseAdapter(list:ArrayList<CourseVo>) : HFRecyclerAdapter<CourseVo>(list,R.layout.item_shop_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: CourseVo) {
        holder.bind<SimpleDraweeView>(R.id.iv_cover).setImageURI(data.coverDrawing)
        holder.setText(R.id.tv_name,data.name)
        val tvTime = holder.bind<TextView>(cn.sinata.xldutils.R.id.tv_time)
        // The text is set only in the visible branch; a null or empty classStartTime hides the
        // view.
        tvTime.visibility = if (data.classStartTime.isNullOrEmpty()) {
            View.GONE
        } else {
            tvTime.text = "上课时间："+data.classStartTime
            View.VISIBLE
        }
        val tvTimes = holder.bind<TextView>(R.id.tv_times)
        // Zero entries are dropped: for classHours [2, 0, 4] the text becomes 包含课时数：2,4课时, and if
        // nothing remains the view is hidden.
        val list = data.classHours.filter { it!=0 }
        tvTimes.visibility = if (list.isEmpty()) {
            View.GONE
        } else {
            tvTimes.text = SpanBuilder("包含课时数："+list.joinToString(",",transform = {it.toString()})+"课时")
                .color(tvTimes.context,0,6,R.color.textColor66).build()
            View.VISIBLE
        }
        holder.setText(R.id.tv_join_count,"已报名${data.applicantsNumber}人")
        holder.setText(R.id.tv_price,"¥${data.originalPrice}｜详情")
    }
}
