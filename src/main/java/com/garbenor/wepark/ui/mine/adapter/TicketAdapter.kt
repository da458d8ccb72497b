/*
 * Fills item_ticket rows with a ticket's name, a note that it is valid for time days after
 * claiming, and its count with the 张 suffix.
 */
package com.garbenor.wepark.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Ticket

class TicketAdapter(tickets: ArrayList<Ticket>) : HFRecyclerAdapter<Ticket>(tickets, R.layout.item_ticket) {
    override fun onBind(holder: ViewHolder, position: Int, data: Ticket) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_desc, "领取后${data.time}天内有效")
        holder.setText(R.id.tv_times, "${data.count}张")
    }
}
