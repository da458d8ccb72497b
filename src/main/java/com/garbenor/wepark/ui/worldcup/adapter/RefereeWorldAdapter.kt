/*
 * Binds world cups for the referee view, showing the name, state, activity time and match count.
 * The start button is shown only while the current time lies strictly inside the parsed activity
 * range and status is neither 3 nor 4. It opens StartWorldActivity with the cup's name, id and
 * type. Cups with status 2 and type 2 also show an in-progress count that opens
 * WorldDoingActivity.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.parserTime

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.worldcup.StartWorldActivity
import com.garbenor.wepark.ui.worldcup.WorldDoingActivity

import org.jetbrains.anko.startActivity

class RefereeWorldAdapter(datas: ArrayList<WorldCupBean>) : HFRecyclerAdapter<WorldCupBean>(datas, R.layout.item_referee_world_cup) {
    override fun onBind(holder: ViewHolder, position: Int, data: WorldCupBean) {
        holder.setText(R.id.tv_name, data.name)
            .setText(R.id.tv_state, data.stateStr)
            .setText(R.id.tv_time, "活动时间：${data.activeTime}")
            .setText(R.id.tv_match_number, "已比赛次数：${data.matchNumber}")

        // Only a range of exactly 33 characters is parsed, which fits two "yyyy.MM.dd HH:mm" times
        // joined by " - "; any other length hides the start button.
        holder.bind<View>(R.id.tv_start).visibility = View.GONE
        // A null activeTime leaves the button hidden, because it was set to GONE just above.
        data.activeTime?.let {
            if (it.length == 33) {
                // Splitting on "-" takes index 0 as the start and index 1 as the end, each parsed
                // as a timestamp in milliseconds.
                val split = it.split("-").map { it.parserTime("yyyy.MM.dd HH:mm") }
                val tvStart = holder.bind<View>(R.id.tv_start)
                // Statuses 3 and 4 always hide the button. Otherwise it is hidden when now equals
                // or precedes the start, or equals or passes the end.
                if ((3..4).contains(data.status) || System.currentTimeMillis() <= split[0] || System.currentTimeMillis() >= split[1]) {
                    tvStart.visibility = View.GONE
                } else {
                    tvStart.visibility = View.VISIBLE
                    tvStart.setOnClickListener {
                        tvStart.context.startActivity<StartWorldActivity>("name" to data.name, "id" to data.id, "type" to data.type)
                    }
                }
            }
        }
        val tvSubList = holder.bind<TextView>(R.id.tv_sub_list)
        // Both conditions are required, and any other status or type hides the link so a recycled
        // row does not keep a stale one.
        if (data.status == 2 && data.type ==2) {
            tvSubList.text = "进行中场次：${data.nowNum}"
            tvSubList.visibility = View.VISIBLE
            tvSubList.setOnClickListener {
                context.startActivity<WorldDoingActivity>("name" to data.name, "id" to data.id)
            }
        } else {
            tvSubList.visibility = View.GONE
        }
    }

}
