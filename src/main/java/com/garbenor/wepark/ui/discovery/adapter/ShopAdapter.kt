/*
 * Binds a ShopListBean into an item_shop row. The store image loads through Fresco from storeImg,
 * and text views show the name, distance, address, phone, storeTime and info.
 */
package com.garbenor.wepark.ui.discovery.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.ShopListBean

class ShopAdapter(list:ArrayList<ShopListBean>) : HFRecyclerAdapter<ShopListBean>(list,R.layout.item_shop) {

    override fun onBind(holder: ViewHolder, position: Int, data: ShopListBean) {
        holder.bind<SimpleDraweeView>(R.id.iv_head).setImageURI(data.storeImg)
        holder.setText(R.id.tv_name, data.storeName)
        // The distance gets a fixed km suffix; a null value shows as the text null through the
        // string template.
        holder.setText(R.id.tv_distance,"距离我"+"${data.storeDistance}km")
        holder.setText(R.id.tv_address,"${data.storeName}(${data.storeAddress})")
        holder.setText(R.id.tv_phone, data.storePhone)
        holder.setText(R.id.tv_time, data.storeTime)
        holder.setText(R.id.tv_info, data.storeInfo)
    }
}
