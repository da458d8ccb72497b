/*
 * Shows a list of coin records, one row each with the reason, the time and the signed amount. The
 * amount's colour is taken from its text, so no numeric parsing is done.
 */
package com.garbenor.wepark.ui.welfare.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.CoinRecord
import org.jetbrains.anko.setTextColorResource

class CoinAdapter(datas: ArrayList<CoinRecord>): HFRecyclerAdapter<CoinRecord>(datas, R.layout.item_coin) {
    /**
     * A consumeAmount that starts with a minus sign, such as "-20", gets the price colour. Any
     * other value, such as "20", gets green.
     */
    override fun onBind(holder: ViewHolder, position: Int, data: CoinRecord) {
        holder.setText(R.id.tv_reason, data.consumeName)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, data.consumeTime)
        holder.setText(R.id.tv_money, data.consumeAmount)

        (holder.bind(R.id.tv_money) as TextView).setTextColorResource(if (data.consumeAmount.startsWith("-")) R.color.color_text_price else R.color.textColorGreen)
    }
}
