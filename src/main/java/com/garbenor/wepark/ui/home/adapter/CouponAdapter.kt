/*
 * Binds coupons into item_coupon rows with price, name, use condition and expiry text. A check
 * icon marks the coupon whose id equals checked.
 */
package com.garbenor.wepark.ui.home.adapter

import android.widget.ImageView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Coupon

class CouponAdapter(list: ArrayList<Coupon>) :
    HFRecyclerAdapter<Coupon>(list, R.layout.item_coupon) {
    /**
     * Id of the chosen coupon. At 0L, only a coupon whose id is 0 shows as checked.
     */
    var checked = 0L
    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
        // Only the "¥" sign, index 0 to 1, gets size 17. The amount after it keeps the layout's
        // size.
        holder.setText(R.id.tv_price, SpanBuilder("¥" + data.favorable).size(0, 1, 17).build())
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.ta_rules, data.useCondition)
        holder.setText(R.id.tv_time, "有效期至" + data.effectiveTime)
        (holder.bind(R.id.iv_check) as ImageView).setImageResource(if (data.id == checked) R.mipmap.coupon_checked else R.mipmap.coupon_uncheck)
    }

    companion object {
        /**
         * 选择优惠卷
         */
        const val TYPE_CHOOSE = 1
        /**
         * 课程详情查看优惠卷
         */
        const val TYPE_COURSE_DETAIL = 2
    }
}
