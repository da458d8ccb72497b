/*
 * A confirmation dialog listing what a game costs as a price, a coin amount and an integral
 * amount, with each row hidden when its value is zero. The amounts come lazily from arguments and
 * default to zero when absent. The window is sized to 85% of the screen width and cannot be closed
 * by tapping outside it. OK fires the callback set through setCallback, then dismisses.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.screenWidth
import cn.sinata.xldutils.utils.SpanBuilder
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_tip_game.*
import org.jetbrains.anko.wrapContent

class GameTipDialog : DialogFragment() {

    private val price by lazy { arguments?.getDouble("price") ?: 0.0 }
    private val coin by lazy { arguments?.getDouble("coin") ?: 0.0 }
    private val integral by lazy { arguments?.getInt("integral") ?: 0 }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_tip_game, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout((screenWidth() * 0.85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(false)    //点击外部不消失
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The span starts at the label length, so only the amount is tinted. For price 12.5 the
        // text is "游玩价格：¥12.50" and colouring starts at index 5, the ¥ sign. The coin and integral
        // rows use 4 and 3 for their shorter labels.
        if (price == 0.0) tv_price.gone() else tv_price.text = "游玩价格：¥%.2f".format(price).let { SpanBuilder(it).color(requireContext(), 5, it.length, R.color.colorPrimary).build() }
        // The coin amount is truncated, not rounded: 3.7 shows as 3.
        if (coin == 0.0) tv_coin.gone() else tv_coin.text = "玩湃币：%d币".format(coin.toInt()).let { SpanBuilder(it).color(requireContext(), 4, it.length, R.color.colorPrimary).build() }
        if (integral == 0) tv_integral.gone() else tv_integral.text = "积分：%d积分".format(integral).let { SpanBuilder(it).color(requireContext(), 3, it.length, R.color.colorPrimary).build() }

        tv_cancel.setOnClickListener { dismiss() }
        tv_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
    }

    /**
     * Without a callback, OK only dismisses the dialog.
     */
    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    interface OnClickCallback {
        fun onOk()
    }
}
