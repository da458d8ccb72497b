/*
 * Binds each Welfare entry into an item_welfare row of a recycler adapter that supports headers
 * and footers. onBind fills the image, title, distance, hours, optional donated hours, time,
 * prices and action label. Rows are recycled, so each branch sets both the text and the visibility
 * or background, which keeps state from an earlier row from showing.
 */
package com.garbenor.wepark.ui.course.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Welfare

import org.jetbrains.anko.backgroundResource

class WelfareAdapter(list: ArrayList<Welfare>) : HFRecyclerAdapter<Welfare>(list,R.layout.item_welfare) {
    override fun onBind(holder: ViewHolder, position: Int, data: Welfare) {
        holder.bind<SimpleDraweeView>(R.id.iv_img).setImageURI(data.image)
        holder.setText(R.id.tv_title,data.coursePackageName)
        // A null storeDistance shows an empty string; otherwise "km" is appended, so "1.2" becomes
        // "1.2km".
        holder.setText(R.id.tv_distance,if(data.storeDistance==null)"" else data.storeDistance+"km")
        // Colors the span from index 0 to 6, which is the six-character prefix before the hour
        // count.
        holder.setText(R.id.tv_hours,SpanBuilder("包含课时数：${data.courseHours}课时").color(context,0,6,R.color.textColor).build())
        holder.bind<TextView>(R.id.tv_donate).apply {
            // Null or zero donated hours hides the row. Otherwise the row is shown again, which is
            // needed because a recycled view may have been hidden.
            if(data.donateHours==null||data.donateHours==0)
                visibility = View.GONE
            else {
                text = SpanBuilder("额外赠送：${data.donateHours}课时").color(context,0,5,R.color.textColor).build()
                visibility = View.VISIBLE
            }
        }

        holder.setText(cn.sinata.xldutils.R.id.tv_time,data.dataTime)
        // Shows discountPrice when present and otherwise originalPrice; with a discount of 80 and
        // an original of 100, it shows "¥80".
        holder.setText(R.id.tv_price,"¥"+(data.discountPrice?:data.originalPrice))
        holder.bind<TextView>(R.id.tv_origin_price).apply {
            // The original price is filled only when a discount exists. The strike flag is OR-ed
            // in on every bind, so repeated binds leave it set.
            text = if(data.discountPrice==null) "" else "¥"+data.originalPrice
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.bind<TextView>(R.id.tv_check_detail).run {
            // Status 1 gets the orange background and the details label; any other status gets the
            // dark background and the not-started label.
            text = if(data.status==1) {
                backgroundResource = R.drawable.bg_orange_2dp
                "查看详情"
            } else {
                backgroundResource = R.drawable.bg_dark_2dp
                "暂未开始"
            }
        }
    }
}
