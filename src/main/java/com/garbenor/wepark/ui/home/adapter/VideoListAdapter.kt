/*
 * Binds each VideoBean row into the item layout, setting name, introduction and cover image, then
 * uses the study flag to choose one of two states for the status label and the points line.
 * Because holders are recycled, both branches set the background, visibility and text, so no state
 * carries over from an earlier row.
 */
package com.garbenor.wepark.ui.home.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.VideoBean
import java.util.ArrayList

class VideoListAdapter(list: ArrayList<VideoBean>) : HFRecyclerAdapter<VideoBean>(list, R.layout.item_video_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoBean) {
        holder.setText(R.id.tv_name, data.name)
                .setText(R.id.tv_desc, data.introduce)
                .bind<SimpleDraweeView>(R.id.iv).setImageURI(data.cover)
        var tv_income = holder.bind<TextView>(R.id.tv_income)
        var tv_study = holder.bind<TextView>(R.id.tv_study)
        // Only a study value of exactly 1 takes this branch; any other value, including 0, shows
        // the points line.
        if (data.study == 1) {
            tv_study.setBackgroundResource(R.drawable.bg_dark_2dp)
            tv_income.gone()
            tv_study.text = "已学习"
        } else {
            tv_study.setBackgroundResource(R.drawable.bg_orange_2dp)
            tv_income.visible()
            var t = "可获积分：" + data.integral + "积分"
            val sb = SpanBuilder(t)
            // The span starts at index 5, past the five-character prefix, so size, colour and bold
            // apply only to the points value and the unit after it; for example, integral 20
            // styles "20" plus the trailing unit.
            tv_income.text = sb.size(5, t.length, 14).color(tv_study.context, 5, t.length, R.color.color_text_price).bold(5, t.length).build()
            tv_study.text = "查看详情"
        }
    }

}
