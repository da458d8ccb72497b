package com.garbenor.wepark.ui.course.adapter

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Data
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback2

class ScheduleAdapter(courses: ArrayList<Data>,
                      var callback: StringCallback2?
) : HFRecyclerAdapter<Data>(courses,R.layout.item_schedule) {
    override fun onBind(holder: ViewHolder, position: Int, data: Data) {
        holder.setText(R.id.tv_name,data.name)

        holder.setText(R.id.tv_time,data.time.joinToString(" "))
        // A null num shows as 0 hours instead of the text "null".
        holder.setText(R.id.tv_price,"\u00A5${data.money}/会员扣${data.num?:0}课时")
        val btn=holder.bind<TextView>(R.id.btn_cancel)
            btn.text = when(data.type){
                1->"请假"
                2->"报名"
                3->"已请假"
                else->""
            }
        // isType 3 overrides whatever label type chose above.
        if (data.isType==3){//已取消
            btn.text ="已取消"
        }
        // Hidden for sign-up (type 2) when courseType is not 1, and for leave (type 1) when
        // isType is 1; all other cases show the button.
        btn.visibility= if ((data.courseType!=1 && data.type==2) || (data.type==1 && data.isType==1)) View.GONE else View.VISIBLE


        btn.clickDelay {
            // position is the bind-time index and can be stale if the list changes without a
            // rebind.
            callback?.onResult(data.id.toString(), data.type, position)
        }
    }
}
