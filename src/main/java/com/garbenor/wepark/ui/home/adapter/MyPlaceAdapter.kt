/*
 * Binds a user's Place bookings to item_my_place rows. For an unpaid booking (status 0) it shows a
 * pay button that counts down a 30-minute window starting at insertTime. Once that window has
 * passed, the row reads as cancelled and the button is hidden. Pressing the button hands the row
 * position to the Callback.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Place

import java.util.ArrayList

class MyPlaceAdapter(datas: ArrayList<Place>, val callback: Callback) : HFRecyclerAdapter<Place>(datas, R.layout.item_my_place) {

    interface Callback {
        fun onPay(position: Int)
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Place) {
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_status, data.stateStr)
        holder.setText(R.id.tv_type, data.siteTypeName)
        holder.setText(R.id.tv_address, data.storeName + "（" + data.storeAddress + "）")
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "预约时间:" + data.appointment)
        // Pay type 3 shows the amount as a whole number of coins; every other type shows it as a
        // yuan price.
        holder.setText(R.id.tv_price, if (data.payType == 3) String.format("%d币", data.payMoney!!.toInt()) else "¥${data.payMoney}")
        val view = holder.bind<TextView>(R.id.tv_pay)
        if (data.status == 0) {
            // seconds left of the 30-minute payment window
            val time = ((data.insertTime ?: 0) + 1000 * 60 * 30 - System.currentTimeMillis()) / 1000
            // A negative remainder means the window has closed, so the status text is overwritten
            // locally whatever stateStr says.
            if (time < 0) {
                holder.setText(R.id.tv_status, "已取消")
                view.visibility = View.GONE
            } else {
                // For example, 125 seconds left gives 支付(02:05). The value is computed at bind
                // time, so it changes only when the row is bound again.
                view.text = String.format("支付(%02d:%02d)", time / 60, time % 60)
                view.setOnClickListener { callback.onPay(position) }
                view.visibility = View.VISIBLE
            }
        } else view.visibility = View.GONE
    }
}
