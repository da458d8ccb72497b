/*
 * Binds goods grid cells with a title, an image loaded through Fresco, a usage line, a type and a
 * price whose format depends on the condition field.
 */
package com.garbenor.wepark.ui.welfare.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Goods

class GoodsGridAdapter(list: ArrayList<Goods>) : HFRecyclerAdapter<Goods>(list, R.layout.item_goods_grid) {

    override fun onBind(holder: ViewHolder, position: Int, data: Goods) {
        holder.setText(R.id.tv_title, data.goodName)
        (holder.bind(R.id.iv_goods) as SimpleDraweeView).setImageURI(data.goodImg)
        holder.setText(R.id.tv_usage, data.usage)
        // Condition 1 shows points only and 3 shows cash only. Any other value shows both, for
        // example integral 100 and amount 5 give "100积分+¥5".
        holder.setText(R.id.tv_price,
                if (data.condition == 1) "${data.integral}积分"
                else {
                    if (data.condition == 3)
                        "¥${data.amount}"
                    else
                        "${data.integral}积分+¥${data.amount}"

                }
        )
        holder.setText(R.id.tv_type, data.type)
    }

}
