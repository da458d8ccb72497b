/*
 * Shows a single-choice list of strings, where the row at index checked gets an orange border and
 * a selected icon. Every other row gets a grey border and a radio icon.
 */
package com.garbenor.wepark.ui.welfare.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import org.jetbrains.anko.backgroundResource

class ShopCheckAdapter(list: ArrayList<String>) : HFRecyclerAdapter<String>(list, R.layout.item_shop_check) {

    /**
     * Starts at 0, so the first row begins selected. onBind only reads this value, so the caller
     * must refresh the rows after changing it.
     */
    var checked = 0
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val tv_check = holder.bind(R.id.tv_title) as TextView
        tv_check.text = data
        if (position == checked) {
            tv_check.backgroundResource = R.drawable.bg_orange_line_4dp
            tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_selected, 0)
        } else {
            tv_check.backgroundResource = R.drawable.bg_grey_line_4dp
            tv_check.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_radiobutton, 0)
        }
    }

}
