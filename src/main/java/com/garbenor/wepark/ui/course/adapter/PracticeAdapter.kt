/*
 * Binds practice videos with title, package name, synopsis and cover image, and switches each row
 * between a learned and a not-learned style based on studyStatus. Only status 2 counts as learned;
 * any other value shows the points reward line.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SpanBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Practice
import org.jetbrains.anko.textColorResource

class PracticeAdapter(list: ArrayList<Practice>) : HFRecyclerAdapter<Practice>(list, R.layout.item_practice_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: Practice) {
        holder.setText(R.id.tvTitle, data.videoName)
        holder.setText(R.id.tvPACKAGE, "布置运动营：${data.packageName}")
        holder.setText(R.id.tvBrief, data.synopsis)
        (holder.bind(R.id.iv_pic) as SimpleDraweeView).setImageURI(data.coverImage)
        val tvIncome = holder.bind(R.id.tv_income) as TextView
        val vStatus = holder.bind(R.id.vStatus) as TextView
        // Both branches set the background, text color, reward visibility and label, so a recycled
        // row never keeps the other state's look.
        if (data.studyStatus == 2) {
            vStatus.setBackgroundResource(R.drawable.bg_grey_1dp)
            vStatus.textColorResource = R.color.white
            tvIncome.gone()
            vStatus.text = "已学习"
        } else {
            vStatus.setBackgroundResource(R.drawable.bg_orange_1dp)
            vStatus.textColorResource = R.color.colorPrimary
            tvIncome.visible()
            var integral = "可获积分：${data.integral}积分"
            // Index 5 skips the five-character prefix, so only the number and unit are resized to
            // 14, recolored and bolded. For example, integral 30 gives a text of length 9, and
            // characters 5 to 9 are styled.
            val span = SpanBuilder(integral).size(5, integral.length, 14)
                    .color(vStatus.context, 5, integral.length, R.color.color_text_price)
                    .bold(5, integral.length)
                    .build()
            tvIncome.text = span
            vStatus.text = "未学习"
        }

    }
}
