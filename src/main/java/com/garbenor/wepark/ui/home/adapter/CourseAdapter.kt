/*
 * Binds courses into item_course rows: cover image, name, class times, signup count, current and
 * original price, and distance. The price shown depends on whether a payment price is set.
 */
package com.garbenor.wepark.ui.home.adapter

import android.graphics.Paint
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Course

class CourseAdapter(datas: ArrayList<Course>) : HFRecyclerAdapter<Course>(datas, R.layout.item_course) {
    override fun onBind(holder: ViewHolder, position: Int, data: Course) {
        (holder.bind(R.id.iv_cover) as SimpleDraweeView).setImageURI(data.coverDrawing)
        holder.setText(R.id.tv_name, data.name)
        // A null classStartTime skips this block, so tv_time keeps whatever state it already had.
        // An empty list hides it, and times are otherwise joined with " | ".
        data.classStartTime?.let {
            val time =holder.bind(R.id.tv_time) as TextView
            if (it.isEmpty()){
                time.gone()
            }else{
                time.visible()
                holder.setText(R.id.tv_time, "上课时间：" + it.joinToString(" | "))
            }
        }
        holder.setText(R.id.tv_join_count, "已报名：" + data.applicantsNumber.toString() + "人")
        // A non-zero paymentPrice shows as "¥" plus the amount. Otherwise playPaiCoin is shown
        // followed by "币".
        holder.setText(R.id.tv_price, if (data.paymentPrice != 0.0) "¥" + data.paymentPrice else data.playPaiCoin.toString() + "币")
        val oldPrice = holder.bind(R.id.tv_origin_price) as TextView
        // Blank when there is no original price, it is 0.0, or it equals paymentPrice. The
        // strike-through is applied either way.
        oldPrice.text = if (data.originalPrice == null || data.originalPrice == 0.0 || data.originalPrice == data.paymentPrice) "" else "¥" + data.originalPrice
        // Added with or, so binding the same view again leaves the flag set instead of toggling
        // it.
        oldPrice.paintFlags = oldPrice.paintFlags.or(Paint.STRIKE_THRU_TEXT_FLAG)
        // One decimal place, e.g. 1.26 becomes "1.3km". A null distance leaves the field blank.
        holder.setText(R.id.tv_distance, if (data.distance == null) "" else String.format("%.1fkm", data.distance))
    }
}
