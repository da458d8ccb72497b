/*
 * Binds Match entities to item_match rows: cover image, name, introduction, age, heat, a
 * registration deadline line and a city|condition tag. When the adapter is built with isMine set
 * to true, each row also shows a status label.
 */
package com.garbenor.wepark.ui.home.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Match

import java.util.ArrayList

class MatchAdapter(datas: ArrayList<Match>, val isMine: Boolean = false) : HFRecyclerAdapter<Match>(datas, R.layout.item_match) {

    override fun onBind(holder: ViewHolder, position: Int, data: Match) {
        holder.bind<SimpleDraweeView>(R.id.iv_portrait).setImageURI(data.coverDrawing)
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_info, data.introduction)
        holder.setText(R.id.tv_age, data.age)
        holder.setText(R.id.tv_count, data.heat)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "截止报名：${data.registerEndTime}")
        holder.setText(R.id.tv_tag, data.cityName + "|" + data.condition)
        // The status view is only made visible on this path. Rows of an adapter with isMine set to
        // false keep the visibility the layout gives it.
        if (isMine) {
            holder.bind<TextView>(R.id.tv_status).let {
                it.visible()
                it.text = data.statusStr
                // Only status 1 or 2 enables the label, which lets the layout style the other
                // statuses as disabled.
                it.isEnabled = data.status == 1 || data.status == 2
            }
        }
    }
}
