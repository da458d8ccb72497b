/*
 * Shows time slots in cells laid out in rows of three, each cell coloured by its selectable state.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.PlaceTime

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class TimeAdapter(timeList: ArrayList<PlaceTime>) : HFRecyclerAdapter<PlaceTime>(timeList, R.layout.item_time) {
    override fun onBind(holder: ViewHolder, position: Int, data: PlaceTime) {
        val divider=holder.bind<View>(R.id.divider)
        val tv=holder.bind<TextView>(R.id.tv_name)
        // Hides the divider after every third cell (positions 2, 5, 8 and so on), so the last cell
        // in each row has no trailing divider.
        if((position+1)%3==0)divider.visibility=View.GONE
        else divider.visibility=View.VISIBLE
        tv.text=data.time

        // Values 0, 1 and 2 map to price on pink, normal on white and deep green on green; any
        // other value sets nothing, so a recycled cell keeps its previous colours.
        when(data.selectable){
            0->{
                tv.textColorResource=R.color.color_text_price
                tv.backgroundColorResource=R.color.colorPink
            }
            1->{
                tv.textColorResource=R.color.textColor
                tv.backgroundColorResource =R.color.white
            }
            2->{
                tv.textColorResource=R.color.colorDeepGreen
                tv.backgroundColorResource=R.color.colorGreen
            }
        }
    }

}
