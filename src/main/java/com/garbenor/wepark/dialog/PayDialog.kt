/*
 * Bottom-sheet payment picker. show packs the price and per-method amounts into the fragment
 * arguments and stores a callback. initView reads those values lazily to decide which options of
 * rg_pay appear and how they are labelled. The pay button then reports the checked option as a
 * numeric code string and dismisses. VIP mode offers only WeChat and Alipay; otherwise each other
 * method appears only when its amount is non-zero.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_pay.*

class PayDialog : BaseDialogFragment() {

    // These are read on first use. show passes omitted values as null, which Bundle getters treat
    // like a missing key, so they fall back to these defaults: 0, 0.0, false, or true for
    // courseEnable.
    private val isVip by lazy { arguments?.getBoolean("isVip", false) ?: false }
    private val coin by lazy { arguments?.getInt("coin", 0) ?: 0 }
    private val course by lazy { arguments?.getInt("course", 0) ?: 0 }
    private val integral by lazy { arguments?.getInt("integral", 0) ?: 0 }
    private val price by lazy { arguments?.getDouble("price", 0.0) ?: 0.0 }
    private val courseEnable by lazy { arguments?.getBoolean("courseEnable", true) ?: true }

    override fun setGravity() = Gravity.BOTTOM

    override fun setContentView() = R.layout.dialog_pay

    override fun initView() {
        if (isVip) {
            tv_coin.gone()
            line.gone()
            tv_course.gone()
            line3.gone()
            tv_integral.gone()
            line4.gone()

            // The colored span ends at the length of the label before the amount: 4 characters for
            // 微信支付, 5 for 支付宝支付. For example, price 12.5 gives 微信支付 ¥12.50, with characters 0 to 4
            // in textColor66. A changed label needs a matching end index.
            tv_wx.text = SpanBuilder(String.format("微信支付 ¥%.2f", price))
                .color(requireContext(), 0, 4, R.color.textColor66)
                .build()

            tv_ali.text = SpanBuilder(String.format("支付宝支付 ¥%.2f", price))
                .color(requireContext(), 0, 5, R.color.textColor66)
                .build()

        } else {
            // A free order hides both cash methods and their dividers and preselects the coin
            // option. The pay button then reports 3 even if the user picks nothing.
            if (price == 0.0) {
                //如果是0元 不用显示其他支付方式
                line1.gone()
                line2.gone()
                tv_wx.gone()
                tv_ali.gone()
                tv_coin.isChecked = true
            } else {
                tv_wx.text = SpanBuilder(String.format("微信支付 ¥%.2f", price))
                    .color(requireContext(), 0, 4, R.color.textColor66)
                    .build()

                tv_ali.text = SpanBuilder(String.format("支付宝支付 ¥%.2f", price))
                    .color(requireContext(), 0, 5, R.color.textColor66)
                    .build()
            }

            if (coin == 0) {
                //如果没填写 不显示该类支付方式
                tv_coin.gone()
                line.gone()
            } else {
                // Coin is shown as a whole number. For example, coin 30 gives 玩湃币支付 30币, with the
                // five-character label colored.
                tv_coin.text = SpanBuilder("玩湃币支付 ${coin}币")
                    .color(requireContext(), 0, 5, R.color.textColor66)
                    .build()
            }
            if (course == 0) {
                tv_course.gone()
                line3.gone()
            } else {
                tv_course.text = SpanBuilder("课时支付 ${course}课时")
                    .color(requireContext(), 0, 4, R.color.textColor66)
                    .build()

                // A course balance that cannot be used stays visible but is disabled and drawn at
                // half opacity, so it cannot be checked.
                if (!courseEnable) {
                    tv_course.isEnabled = false
                    tv_course.alpha = 0.5f
                }
            }
            if (integral == 0) {
                //如果没填写 不显示该类支付方式
                tv_integral.gone()
                line4.gone()
            } else {
                tv_integral.text = SpanBuilder("积分支付 ${integral}积分")
                    .color(requireContext(), 0, 4, R.color.textColor66)
                    .build()
            }
        }

        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The callback gets a numeric code as a string: 1 WeChat, 3 coin, 4 course, 5 integral;
        // anything else (Alipay), including no selection, yields 2.
        tv_pay.clickDelay {
            // The code is computed when the button is clicked, not when an option is checked. The
            // callback runs before the dismiss.
            callback?.onResult(
                when (rg_pay.checkedRadioButtonId) {
                    R.id.tv_wx -> 1
                    R.id.tv_coin -> 3
                    R.id.tv_integral -> 5
                    R.id.tv_course -> 4
                    else -> 2
                }.toString()
            )
            dismissAllowingStateLoss()
        }
    }

    // Held only as an in-memory field, not in the arguments. When it is null, pay only dismisses
    // and reports nothing.
    var callback: StringCallback? = null

    companion object {
        /**
         * Optional amounts left out are stored as null, which initView reads as 0, hiding that
         * method, or as true for courseEnable. The dialog is shown through showAllowingStateLoss
         * under the tag pay.
         */
        fun show(
            fm: FragmentManager,
            isVip: Boolean,
            callback: StringCallback,
            price: Double? = null,
            coin: Int? = null,
            course: Int? = null,
            integral: Int? = null,
            courseEnable: Boolean? = null
        ) {
            PayDialog().apply {
                arguments = bundleOf(
                    "isVip" to isVip,
                    "price" to price,
                    "coin" to coin,
                    "course" to course,
                    "integral" to integral,
                    "courseEnable" to courseEnable
                )

                this.callback = callback

            }.showAllowingStateLoss(fm, "pay")
        }
    }
}
