/*
 * Bottom dialog with a stepper for choosing how many items to exchange, kept between 1 and a
 * maximum that is passed in. show() stores the maximum and the starting count in the arguments,
 * and initView() reads them. The plus and minus buttons update now and the label together.
 * Confirming passes now, as a string, to callback and then closes; cancelling closes without
 * calling it.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_exchange_count.*
import kotlinx.android.synthetic.main.dialog_exchange_count.view.*

class ExchangeCountDialog : BaseDialogFragment() {

    // A missing argument gives 0, in which case the plus button only shows the limit toast.
    private val max by lazy {
        arguments?.getInt("max", 0) ?: 0
    }
    private var now = 0
    var callback: StringCallback? = null
    companion object {

        fun show(
                fm: FragmentManager,
                max: Int,
                now: Int,
                callback: StringCallback
        ) {
            ExchangeCountDialog().apply {
                arguments = bundleOf("max" to max, "now" to now)
                this.callback = callback
            }.showAllowingStateLoss(fm, "count")
        }

    }

    override fun setContentView() = R.layout.dialog_exchange_count

    override fun setGravity() = Gravity.BOTTOM

    override fun initView() {
        // The starting value is used as given, and the buttons then keep it within 1 and max. For
        // example, with max 3 and now 2, plus gives 3, a second plus shows the toast, and minus
        // stops at 1.
        now = arguments?.getInt("now",1) ?: 1
        requireView().tv_count.text = now.toString()
        requireView().iv_add.setOnClickListener {
            if (now < max) {
                requireView().tv_count.text = (++now).toString()
            } else {
                myToast("每人限领${max}份")
            }
        }
        requireView().iv_del.setOnClickListener {
            if (now > 1) {
                requireView().tv_count.text = (--now).toString()
            }
        }
        tv_action.setOnClickListener {
            callback?.onResult(now.toString())
            dismissAllowingStateLoss()
        }
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
