/*
 * Binds a leaderboard row from a WorldRank, showing a medal or rank number, avatar, name, sessions
 * played, points and win rate. It also highlights the current user's own row.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.WorldRank
import org.jetbrains.anko.backgroundResource

class WorldRankAdapter(list:ArrayList<WorldRank>):HFRecyclerAdapter<WorldRank>(list,R.layout.item_world_rank) {
    override fun onBind(holder: ViewHolder, position: Int, data: WorldRank) {
        val ivrank=holder.bind<ImageView>(R.id.iv_rank)
        val tvrank=holder.bind<TextView>(R.id.tv_rank)
        // Ranks 1 to 3 hide the number text and show a gold, silver or bronze medal. Any other
        // rank shows its number and hides the image. Each branch sets both views, so recycled rows
        // come out right.
        when(data.rank){
            1->{tvrank.gone();ivrank.visible();ivrank.setImageResource(R.mipmap.goldmedal);}
            2->{tvrank.gone();ivrank.visible();ivrank.setImageResource(R.mipmap.silvermedal);}
            3->{tvrank.gone();ivrank.visible();ivrank.setImageResource(R.mipmap.bronzemedal);}
            else->{tvrank.visible();ivrank.gone();tvrank.setText(data.rank.toString())}
        }
        (holder.bind<SimpleDraweeView>(R.id.iv_header)).setImageURI(data.avatar)
        holder.setText(R.id.tv_name,data.name)
        holder.setText(R.id.tv_count,data.totalSession.toString())
        holder.setText(R.id.tv_jifen,data.integral.toString())
        // winRate is printed as is with two decimals and a percent sign, so 66.666 becomes 66.67%.
        // The format uses the default locale.
        holder.setText(R.id.tv_lv,String.format("%.2f",data.winRate)+"%")
        // A oneself value of 1 marks the viewer's own row with the orange outline; every other row
        // is reset to white.
        holder.bind<View>(R.id.cl_item).backgroundResource = if (data.oneself==1) R.drawable.bg_orange_line_2dp else R.color.white
    }

}
