/*
 * Binds coupon rows that show a price or experience label, the validity date, an availability
 * line, an expandable description, a usage state and a count badge. Each row's expand flag is kept
 * on its Coupon object, and tapping the description rebinds only that row. Taps on the
 * availability text go to an outside StringCallback. Tapping the use button posts an event and
 * closes the host activity.
 */
package com.garbenor.wepark.ui.welfare.adapter

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource

class CouponDetailAdapter(list: ArrayList<Coupon>) : HFRecyclerAdapter<Coupon>(list, R.layout.item_coupon_detail) {

    /**
     * Called with the tapped row's position as a string whenever the availability text is clicked.
     * It stays silent while null.
     */
    var callback: StringCallback? = null

    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {

        val cl_left = holder.bind(R.id.tv_price)
        val cl_right = holder.bind(R.id.cl_right)
        val tv_use = holder.bind(R.id.tv_use)
        val iv_tag = holder.bind(R.id.iv_tag) as ImageView
        val tv_price = holder.bind(R.id.tv_price) as TextView
        val tv_count = holder.bind(R.id.tv_count) as TextView


        // Types 3 and 4 show the experience name at 12sp. Every other type shows the deduction
        // amount at 20sp, with the conditional amount below it.
        when (data.type) {
            3, 4 -> {
                tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                tv_price.text = data.ruleModel?.experienceName
            }

            else -> {
                tv_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)

                // Say deductionAmount is "10" and conditionalAmount is "X". Then s is "10\nX",
                // characters 0–2 are bold, and the rest is 12sp. A null deductionAmount is
                // formatted as "null", but the spans then use length 0.
                val s = String.format(
                        "%s%s",
                        data.ruleModel?.deductionAmount,
                        if (data.ruleModel?.conditionalAmount.isNullOrEmpty()) "" else "\n${data.ruleModel?.conditionalAmount}"
                )

                tv_price.text = SpanBuilder(s)
                        .bold(0, data.ruleModel?.deductionAmount?.length ?: 0)
                        .size(data.ruleModel?.deductionAmount?.length ?: 0, s.length, 12)
                        .build()
            }
        }

        holder.setText(R.id.tv_title, data.name)
        holder.setText(R.id.tv_date, "有效期至${data.effectiveTime}")
        val tv_available: TextView = holder.bind(R.id.tv_available) as TextView
        // When useCondition is "2" or "3", " 查看详情" is added and its last four characters are
        // coloured blue. Every other value shows the available text unchanged.
        tv_available.text = if (data.useCondition == "3" || data.useCondition == "2") {
            val text = "${data.available} 查看详情"
            SpanBuilder(text)
                    .color(tv_available.context, text.length - 4, text.length, R.color.blue)
                    .build()
        } else {
            data.available
        }

        tv_available.clickDelay {
            callback?.onResult(position.toString())
        }

        val tv_describe = holder.bind(R.id.tv_describe)
        // The expanded state lives on the data item, so it survives recycling. The click flips it
        // and calls notifyItemChanged, which runs onBind again and sets ll_detail's visibility.
        tv_describe.isSelected = data.isOpenDescription
        tv_describe.setOnClickListener {
            data.isOpenDescription = !data.isOpenDescription
            notifyItemChanged(position)
        }
        holder.setText(R.id.tv_detail, data.instructionsForUse)
        holder.bind(R.id.ll_detail).visibility = if (data.isOpenDescription) View.VISIBLE else View.GONE

        // Status 1 is usable: it gets normal backgrounds and a use button that posts EmptyEvent(4)
        // and finishes the hosting BaseActivity. Status 2 shows the used tag and status 3 the
        // disabled tag, both on disabled backgrounds.
        when (data.useStatus) {
            1 -> {
                cl_left.backgroundResource = R.mipmap.coupon_left
                cl_right.backgroundResource = R.mipmap.coupon_right
                iv_tag.gone()
                tv_use.visible()
                tv_use.clickDelay {
                    EventBus.getDefault().post(EmptyEvent(4))
                    (context as BaseActivity).finish()
                }
            }
            2 -> {
                cl_left.backgroundResource = R.mipmap.cl_left_disable
                cl_right.backgroundResource = R.mipmap.cl_right_disable
                iv_tag.visible()
                tv_use.gone()
                iv_tag.setImageResource(R.mipmap.iv_used)
            }

            3 -> {
                cl_left.backgroundResource = R.mipmap.cl_left_disable
                cl_right.backgroundResource = R.mipmap.cl_right_disable
                iv_tag.visible()
                tv_use.gone()
                iv_tag.setImageResource(R.mipmap.iv_disable)
            }

            else -> {
                iv_tag.gone()
                tv_use.gone()
            }
        }

        // A null count counts as zero. The badge appears only for a non-zero count, for example
        // "3张".
        if ((data.count ?: 0) != 0) {
            tv_count.visible()
            tv_count.text = "${data.count}张"
        } else {
            tv_count.gone()
        }
    }

}
