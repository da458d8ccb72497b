/*
 * Lets the user pick one coupon from a list passed in the arguments and returns its id as a string
 * through callback. Clicking a row marks it as chosen. Confirming without a chosen coupon shows a
 * toast instead of closing.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.ui.home.adapter.CouponAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_choose_coupon.*

class ChooseCouponDialog : BaseDialogFragment() {
    var callback: StringCallback? = null
    private val checked by lazy {
        // Comes from arguments, and is null when there are none; a missing key reads as 0, which
        // means nothing is chosen.
        arguments?.getLong("checked")
    }

    override fun setContentView(): Int {
        return R.layout.dialog_choose_coupon
    }

    private val list = ArrayList<Coupon>()
    // The adapter keeps this list object, so coupons added in initView show without building a new
    // adapter.
    private val adapter = CouponAdapter(list)
    override fun initView() {
        list.addAll(arguments?.getParcelableArrayList("list") ?: arrayListOf())
        adapter.checked = checked ?: 0
        rv_coupon.layoutManager = LinearLayoutManager(requireContext())
        rv_coupon.adapter = adapter
        adapter.setOnItemClickListener { _, pos ->
            adapter.checked = list[pos].id
            // Redraws every row so the old mark is cleared.
            adapter.notifyDataSetChanged()
        }
        tv_action.setOnClickListener {
            // An id of 0 means no choice, so a prompt asks the user to choose a coupon.
            if (adapter.checked == 0L) {
                myToast("请选择优惠券")
            } else {
                callback?.onResult(adapter.checked.toString())
                dismissAllowingStateLoss()
            }
        }
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }
}
