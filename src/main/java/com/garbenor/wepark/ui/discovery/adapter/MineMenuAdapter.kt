/*
 * Binds each Banner as a menu entry: the title becomes the text, and the id is used as a drawable
 * resource shown above it.
 */
package com.garbenor.wepark.ui.discovery.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Banner

class MineMenuAdapter(menus:ArrayList<Banner>) : HFRecyclerAdapter<Banner>(menus,R.layout.item_mine_menu) {
    override fun onBind(holder: ViewHolder, position: Int, data: Banner) {
        val tvMenu:TextView = holder.bind<TextView>(R.id.tv_name)
        tvMenu.text = data.title
        // The order is start, top, end, bottom; a null id falls back to 0, which sets no drawable.
        tvMenu.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            data.id?:0,0,0
        )

    }
}
