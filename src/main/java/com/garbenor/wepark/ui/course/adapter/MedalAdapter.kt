/*
 * Binds medal entries into item_medal rows, filling the icon, name, level and next-level hint, and
 * wires the action text to a screen chosen by the medal's type. The owner should set stuId before
 * a type-4 action is tapped, because the click reads it then and passes it on as the "stuId"
 * extra.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Medal
import com.garbenor.wepark.ui.course.PracticeListActivity
import com.garbenor.wepark.ui.home.FieldActivity
import com.garbenor.wepark.ui.home.MatchActivity
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import org.jetbrains.anko.startActivity

class MedalAdapter(medalList: ArrayList<Medal>) : HFRecyclerAdapter<Medal>(medalList, R.layout.item_medal) {
    /**
     * Empty until the owner assigns it. It is read inside the click listener, so a later
     * assignment still reaches rows that are already bound.
     */
    var stuId: String = ""
    override fun onBind(holder: ViewHolder, position: Int, data: Medal) {
        holder.setText(R.id.tv_english, data.english)
        val civIcon = holder.bind(R.id.civIcon) as ImageView
        civIcon.setImageResource(data.icon)
        holder.setText(R.id.tvName, data.medalName)
        holder.setText(R.id.tv_level, "LV" + data.levelNum)
        // Top-level medals (isTopLevel == 1) show no hint. Otherwise upCondition is used as a
        // format pattern filled with upgradeConditions and then nextLevel, in that order, so its
        // placeholders must match that order.
        holder.setText(R.id.tv_next,
                if (data.isTopLevel == 1)
                    ""
                else
                    String.format(data.upCondition, data.upgradeConditions, data.nextLevel)
        )
        val tv = holder.bind(R.id.tvAction) as TextView
        tv.text = data.action
        tv.setOnClickListener {
            // Types outside 1–6 make the tap do nothing. Types 5 and 6 open the same screen, and
            // type 1 closes the hosting activity instead of opening one.
            when (data.medalType) {
                1 -> (tv.context as BaseActivity).finish()
                2 -> tv.context.startActivity<MatchActivity>()
                3 -> tv.context.startActivity<FieldActivity>()
                4 -> tv.context.startActivity<PracticeListActivity>("stuId" to stuId)
                5 -> tv.context.startActivity<MyWorldActivity>()
                6 -> tv.context.startActivity<MyWorldActivity>()
            }
        }

    }
}
