/*
 * Lists world cups as a single-choice list, marking with the selected icon the row whose position
 * equals checke and every other row with the grey one.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.widget.ImageView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.WorldCupBean

/**
 * 参与赛程过滤器
 * */
class GameFilterAdapter(list: ArrayList<WorldCupBean>) : HFRecyclerAdapter<WorldCupBean>(list, R.layout.item_filter_game) {

    /**
     * -1 means no row is selected. The adapter never changes this value itself, so callers set it
     * and must rebind for the icons to update.
     */
    var checke = -1

    override fun onBind(holder: ViewHolder, position: Int, data: WorldCupBean) {
        val ivCheck = holder.bind<ImageView>(R.id.iv_check)
        if (position == checke) {
            ivCheck.setImageResource(R.mipmap.icon_selected)
        } else {
            ivCheck.setImageResource(R.mipmap.icon_radiobutton_grey)
        }
        holder.setText(R.id.tv_name, data.name)
    }

}
