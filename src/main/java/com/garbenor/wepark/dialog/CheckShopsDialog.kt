/*
 * A bottom-anchored dialog that shows a list of shops, cities or match sites passed as one
 * comma-separated string. The integer type picks the heading and the close icon dismisses the
 * dialog. Callers open it through show(), which puts both values into the arguments bundle.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R

class CheckShopsDialog : BaseDialogFragment() {
    override fun setContentView(): Int {
        return R.layout.dialog_check_shops
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * Falls back to 1 (TYPE_MATCH_SHOP) both when the key is missing and when there are no
     * arguments.
     */
    private val type by lazy { arguments?.getInt("type", 1) ?: 1 }

    private val shopinfo by lazy { arguments?.getString("shopinfo") }

    override fun initView() {

        // TYPE_MATCH_SHOP and any unknown value match no branch, so the heading stays as the
        // layout sets it.
        when (type) {
            TYPE_COUPON_CITY -> {
                findView<TextView>(R.id.mtv).text = "可用城市"
            }
            TYPE_COUPON_USAGE -> {
                findView<TextView>(R.id.mtv).text = "可用门店"
            }
            TYPE_WORLD_SITE -> {
                findView<TextView>(R.id.mtv).text = "参与赛点"
            }
        }

        findView<ImageView>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }

        // ASCII commas become full-width ones, so "A,B" displays as "A，B"; a missing shopinfo sets
        // null text.
        findView<TextView>(R.id.mtvinfo).text = shopinfo?.replace(",", "，")

    }

    companion object {
        const val TYPE_MATCH_SHOP = 1

        const val TYPE_COUPON_USAGE = 2

        const val TYPE_COUPON_CITY = 3

        const val TYPE_WORLD_SITE = 4

        /**
         * i should be one of the TYPE_ constants above; it only chooses the heading.
         */
        fun show(fm: FragmentManager, content: String, i: Int) {
            val dialog = CheckShopsDialog()
            dialog.arguments = bundleOf("shopinfo" to content, "type" to i)
            dialog.showAllowingStateLoss(fm, "info")
        }
    }

}
