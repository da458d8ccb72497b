/*
 * Binds welfare commodity cards with an image loaded into a SimpleDraweeView, a name and a price
 * string shown as given.
 */
package com.garbenor.wepark.ui.welfare.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Commodity

class WelfareGoodsAdapter(goods: ArrayList<Commodity>) : HFRecyclerAdapter<Commodity>(goods, R.layout.item_welfare_goods) {

    override fun onBind(holder: ViewHolder, position: Int, data: Commodity) {

        (holder.bind(R.id.iv_good) as SimpleDraweeView).setImageURI(data.commodityImg)
        holder.setText(R.id.tv_title, data.commodityName)
        // priceStr is shown as is, with no formatting or spans added here.
        holder.setText(R.id.tv_price, data.priceStr)
    }
}
