/*
 * Binds each Venue into an item_shop_place row: name, type and bookable time slot as text, a price
 * line, and a tap on the row root that opens PlaceDetailActivity with the venue's siteId under key
 * "id".
 */
package com.garbenor.wepark.ui.discovery.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Venue
import com.garbenor.wepark.ui.home.PlaceDetailActivity
import com.garbenor.wepark.utils.extention.clickDelay

import java.util.ArrayList

import org.jetbrains.anko.startActivity

class ShopPlaceAdapter(placeList: ArrayList<Venue>) : HFRecyclerAdapter<Venue>(placeList, R.layout.item_shop_place) {

    override fun onBind(holder: ViewHolder, position: Int, data: Venue) {
        holder.setText(R.id.tv_name, data.siteName)
        holder.setText(R.id.tv_place_info, data.siteType)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "可预约时间段:${data.siteTime}")
        // For a price of 50 the text is four characters, so the size span covers index 3 to 4 at
        // size 12.
        val amount = "¥${data.price}起"
        // Shrink the trailing "起" character
        holder.setText(R.id.tv_price, SpanBuilder(amount).size(amount.length - 1, amount.length, 12).build())
        holder.bind(R.id.cl_root).clickDelay {
            context.startActivity<PlaceDetailActivity>("id" to data.siteId)
        }
    }

}
