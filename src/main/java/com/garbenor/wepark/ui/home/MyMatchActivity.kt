/*
 * Hosts five MyMatchFragment pages behind a top tab strip.
 */
package com.garbenor.wepark.ui.home

import androidx.fragment.app.Fragment
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_tab_list.*

class MyMatchActivity : TransparentStatusBarActivity() {
    override fun initView() {
        val fragments = arrayListOf<Fragment>()
        // Each argument pairs with the tab title at the same position, so the arguments run 0, 2,
        // 3, 1, 4 rather than in ascending order; reordering either list breaks the pairing.
        fragments.add(MyMatchFragment.newInstance(0))
        fragments.add(MyMatchFragment.newInstance(2))
        fragments.add(MyMatchFragment.newInstance(3))
        fragments.add(MyMatchFragment.newInstance(1))
        fragments.add(MyMatchFragment.newInstance(4))
        tab_top.setViewPager(view_pager, arrayOf("全部", "进行中", "已结束", "未开始", "已取消"), this, fragments)
        // Keeps all five pages alive, so switching tabs does not recreate them.
        view_pager.offscreenPageLimit = fragments.size
    }

    override fun initClick() {

    }


    override fun setContentView(): Int {
        return R.layout.activity_tab_list
    }

}
