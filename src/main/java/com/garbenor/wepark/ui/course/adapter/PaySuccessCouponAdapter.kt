/*
 * Binds coupon rows after payment, hiding the check icon and showing a button that opens
 * CouponActivity. isVip picks between two data paths. For non-VIP coupons, the JSON string in
 * content is parsed into a RuleModel for each row. For VIP coupons, the binding reads the
 * ruleModel, available text and start/end times already on the entity. The coupon type decides
 * whether the price slot shows a name at 15sp or an amount at 20sp.
 */
package com.garbenor.wepark.ui.course.adapter

import android.util.TypedValue
import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SpanBuilder
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.RuleModel
import com.garbenor.wepark.ui.welfare.CouponActivity
import com.garbenor.wepark.utils.extention.clickDelay
import org.jetbrains.anko.startActivity

class PaySuccessCouponAdapter(names: ArrayList<Coupon>) : HFRecyclerAdapter<Coupon>(names, R.layout.item_coupon) {
    var isVip = false

    override fun onBind(holder: ViewHolder, position: Int, data: Coupon) {
        val tvPrice = holder.bind(R.id.tvPrice) as TextView
        val ivCheck = holder.bind(R.id.iv_check)
        ivCheck.gone()
        val checked = holder.bind(R.id.mtcCheck) as TextView
        checked.clickDelay { checked.context.startActivity<CouponActivity>() }
        checked.visible()

        if (!isVip) {//非vip
            // content must hold a RuleModel JSON object, and it is parsed again every time a row
            // binds.
            val model = Gson().fromJson(data.content, RuleModel::class.java)
            if (data.type == 3) {
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                tvPrice?.text = model.experienceName
            } else {
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                // Type 2 shows conditionalAmount, and any other type except 3 shows
                // deductionAmount. The span resizes only the first character (index 0 to 1) to 17,
                // so the rest keeps 20sp.
                val price = if (data.type == 2) model.conditionalAmount.toString() else model.deductionAmount.toString()
                tvPrice?.text = SpanBuilder(price)
                        .size(0, 1, 17)
                        .build()
            }
            // Only type 1 gets a minimum-spend line built from conditionalAmount. Other types set
            // an empty string, which also clears text left in a recycled row.
            holder.setText(R.id.tvCondition, if (data.type == 1) "满" + model.conditionalAmount + "元可用" else "")
            holder.setText(R.id.tvValid, "有效期:" + data.timePeriod)
        } else {
            // In the VIP path, types 3 and 4 both show an experience name, and every other type
            // shows deductionAmount with the same first-character sizing.
            if (data.type == 3 || data.type == 4) {
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                tvPrice?.text = data.ruleModel?.experienceName
            } else {
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                tvPrice?.text = SpanBuilder(data.ruleModel?.deductionAmount.toString()).size(0, 1, 17).build()
            }
            holder.setText(R.id.tvCondition, data.available)
            holder.setText(R.id.tvValid, "有效期:${data.startTime} - ${data.effectiveTime}")
        }
        holder.setText(R.id.tvName, data.name)
    }
}
