/*
 * Fills each game-record row with the game name, time and score.
 */
package com.garbenor.wepark.ui.game.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.GameRecordBean

class GameRecordAdapter(list: ArrayList<GameRecordBean>) : HFRecyclerAdapter<GameRecordBean>(list, R.layout.item_game_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: GameRecordBean) {
        holder.setText(R.id.tv_game_name, data.game_name)
        holder.setText(R.id.tv_time, data.time)
        // The template gives setText a String, whatever type score has.
        holder.setText(R.id.tv_score, "${data.score}")
    }

}
