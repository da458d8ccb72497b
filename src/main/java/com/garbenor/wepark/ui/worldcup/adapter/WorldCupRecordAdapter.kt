/*
 * Binds a match record row with the opponent name, score, points awarded, start time and a result
 * icon. The icon comes from matchResult: 1 picks R.mipmap.shengli, 0 picks R.mipmap.ping, and any
 * other value picks R.mipmap.shibai.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.widget.ImageView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.WorldCupRecordItem

class WorldCupRecordAdapter(list:ArrayList<WorldCupRecordItem>):HFRecyclerAdapter<WorldCupRecordItem>(list,R.layout.item_wc_record) {
    override fun onBind(holder: ViewHolder, position: Int, data: WorldCupRecordItem) {
        holder.setText(R.id.tv_name,data.name)
        // Our score comes first, so ourScore 3 and opponentScore 1 shows 3:1.
        holder.setText(R.id.tv_score,"${data.ourScore}:${data.opponentScore}")
        holder.setText(R.id.tv_jifen,"获得积分："+data.award)
        holder.setText(R.id.tv_time,data.startTime)
        (holder.bind<ImageView>(R.id.iv_result)).setImageResource(if (data.matchResult==1) R.mipmap.shengli else if(data.matchResult==0) R.mipmap.ping else R.mipmap.shibai)


    }

}
