/*
 * Renders a single-choice list of filter labels: the row at checkedIndex gets the primary text
 * color and a selected icon, and every other row gets grey text and an empty radio icon.
 */
package com.garbenor.wepark.ui.home.adapter

import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R

import java.util.ArrayList

import org.jetbrains.anko.setTextColorResource

class FilterAdapter(filters: ArrayList<String>) : HFRecyclerAdapter<String>(filters, R.layout.item_filter) {
    /**
     * Position of the highlighted row, starting at the first row. A new value only shows on rows
     * that are bound again, so callers must refresh the list after changing it.
     */
    var checkedIndex = 0

    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val tv = holder.bind<TextView>(R.id.tv_name)
        tv.text = data
        if (position == checkedIndex) {
            tv.setTextColorResource(R.color.colorPrimary)
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_selected, 0)
        } else {
            tv.setTextColorResource(R.color.textColor66)
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_radiobutton, 0)
        }
    }

}
