/*
 * Grid form of the medal list: each cell shows only the English label with the medal icon drawn
 * above it, plus the medal name, and sets no click handling.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Medal

class MedalGridAdapter(medalList: ArrayList<Medal>) : HFRecyclerAdapter<Medal>(medalList, R.layout.item_medal_grid) {
    override fun onBind(holder: ViewHolder, position: Int, data: Medal) {
        val tv = holder.bind(R.id.tv_english) as TextView
        tv.text = data.english
        // The icon goes in the top slot of the start, top, end, bottom order and is sized to its
        // own intrinsic bounds.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, data.icon, 0, 0)
        holder.setText(R.id.tvName, data.medalName)
    }
}
