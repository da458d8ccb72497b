/*
 * Binds each MyCardBean as a row with a cover image, the first student's name, a status line and a
 * refund button. A status of 3 marks a refunded card, and an isExpire of 1 marks an expired one.
 * Either case dims the row. Refund taps reach callback only for cards that are not already
 * refunded.
 */
package com.garbenor.wepark.ui.card.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCardBean
import com.garbenor.wepark.utils.interfaces.StringCallback

class MyCardsAdapter(cards: ArrayList<MyCardBean>) : HFRecyclerAdapter<MyCardBean>(cards, R.layout.item_my_cards){

    var callback : StringCallback ?= null
    override fun onBind(holder: ViewHolder, position: Int, data: MyCardBean) {
        val
                clRoot = holder.bind<View>(R.id.cl_root)
        holder.bind<SimpleDraweeView>(R.id.iv_card)
                .setImageURI(data.cover)
        val tv_back = holder.bind<TextView>(R.id.tv_back)
        // The chained apply blocks run on the adapter in order and only group the steps.
        apply {
            holder.setText(R.id.tv_name, data.studentList.firstOrNull()?.name)
            // Expiry is checked first, so a card with isExpire 1 and status 3 reads as expired,
            // not refunded. Both cases dim the row to 0.3 alpha.
            holder.setText(R.id.tv_time, if (data.isExpire == 1) "已过期" else  if(data.status == 3) "已退款" else "有效期至：${data.endTime}")
            clRoot.alpha = if (data.isExpire == 1 || data.status == 3) 0.3f else 1f
        }.apply {
            // An isRefund of 0 hides the button; any other value shows it.
            if (data.isRefund == 0) tv_back.gone() else tv_back.visible()
        }.apply {
            if(data.status == 3) tv_back.text = "已退款" else tv_back.text = "退款"
            tv_back.setOnClickListener {
                // A refunded card keeps its visible button labelled as refunded, but tapping it
                // does nothing.
                if(data.status != 3)
                callback?.onResult(position.toString())
            }
        }
    }
}
