/*
 * Hosts two WelfareFragment pages, created with types 1 and 2, in a tabbed ViewPager and opens on
 * the tab given by the "index" extra.
 */
package com.garbenor.wepark.ui.course

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity

class WelfareActivity: TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

    /**
     * Defaults to the first tab when the extra is missing.
     */
    private val index by lazy {  intent.getIntExtra("index",0) }
    override fun initClick() {

    }

    override fun initView() {
        val list = arrayListOf<Fragment>()
        list.add(WelfareFragment.newInstance(1))
        list.add(WelfareFragment.newInstance(2))
        // The title array is matched to the fragment list by position, so both must keep the same
        // order.
        findViewById<SlidingTabLayout>(R.id.tab_top).setViewPager(findViewById<ViewPager>(R.id.view_pager), arrayOf("限时折扣", "赠送课时"), this, list)
        // A limit of 2 keeps both pages alive when switching tabs.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        findViewById<SlidingTabLayout>(R.id.tab_top).currentTab = index
    }
}
