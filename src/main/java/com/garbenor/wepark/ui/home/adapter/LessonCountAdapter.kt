/*
 * Shows a list of text options with one chosen row, marking the row at position checked through
 * the view's selected state so that the layout's selector styles it.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R

import java.util.ArrayList

class LessonCountAdapter(list: ArrayList<String>) : HFRecyclerAdapter<String>(list, R.layout.item_lesson) {

    var checked = 0

    /** Selects the first row again (PlaceDetailActivity's "请选择半场" placeholder). */
    fun resetChoose() { checked = 0 }

    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        holder.setText(R.id.tv_name, data)
        holder.bind<View>(R.id.tv_name).isSelected = position == checked
    }
}
