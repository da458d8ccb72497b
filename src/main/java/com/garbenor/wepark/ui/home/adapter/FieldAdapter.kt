/*
 * Binds venues into item_field rows with name, type, distance, store, bookable times and a
 * starting price.
 */
package com.garbenor.wepark.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Place

class FieldAdapter(datas: ArrayList<Place>) : HFRecyclerAdapter<Place>(datas, R.layout.item_field) {

    override fun onBind(holder: ViewHolder, position: Int, data: Place) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_type, data.siteTypeName)
        // A null distance gives a blank field. Otherwise one decimal is shown after the prefix.
        holder.setText(R.id.tv_distance, if (data.distance == null) "" else String.format("距离我%.1fkm", data.distance))
        holder.setText(R.id.tv_place, data.storeName + "（" + data.storeAddress + "）")
        holder.setText(R.id.tv_time, "可预约时间段:" + data.times)
        val price = "¥" + data.price.toString() + "起"
        // Only the last character, "起", is sized 12. For a price of 50.0 the text is "¥50.0起" and
        // the span covers index 5 to 6.
        holder.setText(R.id.tv_price, SpanBuilder(price).size(price.length - 1, price.length, 12).build())
    }


}
