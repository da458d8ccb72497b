package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.CouponAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_my_coupon.*

/**
 * Lists the coupons handed over in "couponList" with "currentUsingId" marked, and returns the
 * chosen one as RESULT_OK with "id" (the coupon id, Long) and "favorable" (its amount), the two
 * values ChooseCouponDialog's callers apply.
 */
class MyCouponActivity : TransparentStatusBarActivity() {

    private val list = ArrayList<Coupon>()
    private val adapter = CouponAdapter(list)

    override fun setContentView() = R.layout.activity_my_coupon

    override fun initView() {
        setTitle("选择优惠券")
        list.addAll(intent.getParcelableArrayListExtra<Coupon>("couponList") ?: arrayListOf())
        // A missing or null id reads as 0, which means none chosen (as in ChooseCouponDialog).
        adapter.checked = intent.getLongExtra("currentUsingId", 0L)
        rv_coupon.layoutManager = LinearLayoutManager(this)
        rv_coupon.adapter = adapter
        tv_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, position ->
            adapter.checked = list[position].id
            adapter.notifyDataSetChanged()
        }
        tv_action.clickDelay {
            val coupon = list.find { it.id == adapter.checked }
            if (coupon == null) {
                myToast("请选择优惠券")
                return@clickDelay
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("id", coupon.id).putExtra("favorable", coupon.favorable))
            finish()
        }
    }
}
