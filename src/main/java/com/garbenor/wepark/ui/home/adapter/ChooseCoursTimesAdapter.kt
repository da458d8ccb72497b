/*
 * Binds lesson strings into item_lesson rows. A row shows as selected when its position is in
 * checkeds.
 */
package com.garbenor.wepark.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R

class ChooseCoursTimesAdapter(list: ArrayList<String>) :
    HFRecyclerAdapter<String>(list, R.layout.item_lesson) {
    var checkeds = ArrayList<Int>()
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        // A value of exactly 10 characters shows only its last five, e.g. "abcdefghij" becomes
        // "fghij". Any other length shows unchanged.
        if (data.length == 10) {
            val newData = data.substring(5, data.length)
            holder.setText(R.id.tv_name, newData)
        }else{
            holder.setText(R.id.tv_name, data)
        }
        // Set on every bind, so a recycled row never keeps another position's selection.
        holder.bind(R.id.tv_name).setSelected(checkeds.contains(position))
    }
}
