/*
 * Fills each world cup card with its name, heat count, cover image, description, deadline and age.
 * The isMine flag, fixed at construction, adds a state label for the user's own entries.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.widget.TextView
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.WorldCupBean

class WorldCupAdapter(list:ArrayList<WorldCupBean>,private val isMine:Boolean=false) : HFRecyclerAdapter<WorldCupBean>(list, R.layout.item_world_cup) {
    override fun onBind(holder: ViewHolder, position: Int, data: WorldCupBean) {
        holder.setText(R.id.tv_name,data.name)
        holder.setText(R.id.tv_heat,data.heat.toString())
        (holder.bind<SimpleDraweeView>(R.id.iv_img)).setImageURI(data.coverImg)
        holder.setText(R.id.tv_info,data.content)
        // The deadline uses registrationClosingTime and falls back to endTime when that is null or
        // empty.
        holder.setText(R.id.tv_time,"截止报名："+if (data.registrationClosingTime.isNullOrEmpty()) data.endTime else data.registrationClosingTime)
        holder.setText(R.id.tv_age,data.age.toString()+"岁")
        // Only in the isMine list is tv_hit made visible and given stateStr; otherwise this view
        // is left untouched.
        if (isMine){
            (holder.bind<TextView>(R.id.tv_hit)).apply { visible(); text=data.stateStr }
        }
    }

}
