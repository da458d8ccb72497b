/*
 * Binds in-progress world cup games into rows that show each game's code and its start time
 * formatted as "yyyy-MM-dd HH:mm". Each row's start button opens StartWorldActivity with type 2,
 * passing the cup id, the game object and its name.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.DoingWorldCupBean
import com.garbenor.wepark.ui.worldcup.StartWorldActivity

import org.jetbrains.anko.startActivity

class DoingGameAdapter(list: ArrayList<DoingWorldCupBean>) : HFRecyclerAdapter<DoingWorldCupBean>(list,R.layout.item_doing_game) {
    override fun onBind(holder: ViewHolder, position: Int, data: DoingWorldCupBean) {
        // The bottom line is visible only on the last row of mData, and it is set on every bind so
        // recycled rows stay correct.
        holder.setText(R.id.tv_code, data.code)
            .setText(R.id.tv_time, data.startTime.toTime("yyyy-MM-dd HH:mm"))
            .bind<View>(R.id.bottom_line).visibility = if (position == mData.lastIndex) View.VISIBLE else View.GONE
        holder.bind<View>(R.id.tv_start).setOnClickListener {
            // The whole bean travels as the "game" extra, so DoingWorldCupBean must be a type that
            // Intent extras accept.
            context.startActivity<StartWorldActivity>(
                "id" to data.worldCupId,
                "game" to data,
                "name" to data.name,
                "type" to 2
            )
        }
    }
}
