/*
 * Renders recharge options as a coin count and a yuan price. The row whose position equals checked
 * gets the checked background and primary-colored text, and all other rows get the unchecked
 * style.
 */
package com.garbenor.wepark.ui.mine.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.RechargeItem

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

class RechargeAdapter(datas: ArrayList<RechargeItem>) : HFRecyclerAdapter<RechargeItem>(datas, R.layout.item_recharge) {

    /**
     * Index of the selected option, defaulting to the first row. Only onBind reads it, so a new
     * value shows after the adapter is notified.
     */
    var checked = 0

    override fun onBind(holder: ViewHolder, position: Int, data: RechargeItem) {
        // toInt drops any fractional part of wpGold, while amount is shown unchanged after the ¥
        // sign.
        holder.setText(R.id.tv_count, "${data.wpGold.toInt()}币")
        holder.setText(R.id.tv_price, "¥${data.amount}")
        val bg: View = holder.bind(R.id.ll_bg)
        val countView: TextView = holder.bind<TextView>(R.id.tv_count)
        val priceView: TextView = holder.bind<TextView>(R.id.tv_price)
        // Both branches set the background and both text colors, so a recycled row never keeps
        // another row's highlight.
        if (position == checked) {
            bg.backgroundResource = R.drawable.bg_recharge_checked
            countView.textColorResource = R.color.colorPrimary
            priceView.textColorResource = R.color.colorPrimary
        } else {
            bg.backgroundResource = R.drawable.bg_recharge_uncheck
            countView.textColorResource = R.color.textColor66
            priceView.textColorResource = R.color.textColor66
        }
    }
}
