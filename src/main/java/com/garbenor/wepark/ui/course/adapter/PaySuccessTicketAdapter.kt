/*
 * Binds ticket rows shown after payment: each row gets the ticket name, a validity line and a
 * visible button that opens the exchange record screen.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Ticket
import com.garbenor.wepark.ui.welfare.ExchangeRecordActivity
import com.garbenor.wepark.utils.extention.clickDelay
import org.jetbrains.anko.startActivity

class PaySuccessTicketAdapter(names: ArrayList<Ticket>) : HFRecyclerAdapter<Ticket>(names, R.layout.item_ticket) {
    var isVip = false
    override fun onBind(holder: ViewHolder, position: Int, data: Ticket) {
        holder.setText(R.id.tvName, data.name)
        // The validity line joins startTime and effectiveTime as they arrive from the entity, with
        // no date formatting here.
        holder.setText(R.id.tvCondition, "有效期：${data.startTime} - ${data.effectiveTime}")
        val checked = holder.bind(R.id.mtcCheck) as TextView
        // The handler is attached on every bind, so a recycled row gets it again for its new
        // position.
        checked.clickDelay { checked.context.startActivity<ExchangeRecordActivity>() }
        checked.visible()
    }


}
