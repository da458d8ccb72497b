/*
 * Hosts six MyPlaceFragment pages in a tabbed pager, each created with a different status
 * argument. All pages are kept alive, and whichever page is selected is handed to PayUtil as the
 * payment listener. WeChat pay is set up when the views are built and unregistered when the
 * activity is destroyed.
 */
package com.garbenor.wepark.ui.home

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.pay.PayUtil
import kotlinx.android.synthetic.main.activity_tab_list.*

class MyPlaceActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    override fun initClick() {
    }

    override fun initView() {
        val list = arrayListOf<Fragment>()
        list.add(MyPlaceFragment.newInstance(-1))
        list.add(MyPlaceFragment.newInstance(1))
        list.add(MyPlaceFragment.newInstance(2))
        list.add(MyPlaceFragment.newInstance(4))
        list.add(MyPlaceFragment.newInstance(5))
        list.add(MyPlaceFragment.newInstance(0))

        // Titles pair with the fragments by index, so the six titles must stay in the same order
        // as the six newInstance calls.
        tab_top.setViewPager(
                view_pager,
                arrayOf("全部", "待核销", "已核销", "已过期", "已取消","待支付"),
                this,
                list
        )
        // With the limit equal to the page count, every fragment stays attached, so the instances
        // cast and registered below remain the live pages.
        view_pager.offscreenPageLimit = list.size

        tab_top.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only the tab last selected receives payment results; the initially shown page
                // and swiped-to pages are registered by the page listener below.
                PayUtil.addPayListener(list[position] as MyPlaceFragment)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                PayUtil.addPayListener(list[position] as MyPlaceFragment)
            }
        })
        // Registers the page shown at start, before any tab or swipe event has fired.
        PayUtil.addPayListener(list[view_pager.currentItem] as MyPlaceFragment)
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
    }

    override fun onDestroy() {
        super.onDestroy()
        PayUtil.unregisterApp()
    }
}
