/*
 * Shows coupons in five tabs, one list fragment per coupon type, and holds the status filter that
 * every tab uses when it loads. The tab titles and the fragments are paired by index through
 * SlidingTabLayout. Choosing a tab, or picking a value in the filter drop-down, starts a refresh
 * on the visible CouponFragment. That refresh reads `state` back from this activity.
 */
package com.garbenor.wepark.ui.welfare

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.CouponFilterPop
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_coupon.*

class CouponActivity:TransparentStatusBarActivity(){

    // Status filter read by CouponFragment.getData. It is 1, 2 or 3 after a filter choice and null
    // when no status is chosen. One value is shared by all tabs, so it stays the same when the
    // user switches tabs.
    var state:Int?=null

    override fun setContentView(): Int = R.layout.activity_coupon

    // The order must match the title array passed to setViewPager, because a pager position
    // indexes both.
    private val frags = arrayListOf<Fragment>()
    override fun initView() {
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_ALL))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_FULL))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_MONEY))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_FREE))
        frags.add(CouponFragment.newInstance(CouponFragment.TYPE_DISCOUNT))

        (tab_top as SlidingTabLayout).setViewPager(view_pager,arrayOf("全部","满减券","代金券","体验券","抵扣券"),this,frags)

        // The filter can change while a tab is hidden, so each newly selected tab reloads with the
        // current `state`.
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (frags[position] as CouponFragment).refresh()
            }
        })
        // With five pages, a limit of 5 keeps every tab's fragment alive instead of recreating it.
        view_pager.offscreenPageLimit=5
    }

    override fun initClick() {
        tv_filter.setOnClickListener {
            val pop= CouponFilterPop(this@CouponActivity)
            pop.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    findViewById<TextView>(R.id.tv_filter).text = rst
                    // Any popup result other than these three texts sets `state` to null, so the
                    // request has no status filter.
                    state=when(rst){
                        "未使用"-> 1
                        "已使用"-> 2
                        "已过期"-> 3
                        else->null
                    }
                (frags[view_pager.currentItem] as CouponFragment).refresh()
                }

            })
            // Measures the popup content with no size limits before it is shown as a drop-down
            // below tv_filter.
            pop.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            pop.showAsDropDown(tv_filter,0,0, 0)
        }
    }
}
