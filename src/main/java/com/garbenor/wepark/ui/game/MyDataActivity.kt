/*
 * Shows game data in a pager with a single tab, whose only page is a GameDataFragment built with
 * argument 0.
 */
package com.garbenor.wepark.ui.game

import androidx.fragment.app.Fragment
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_my_data.*

class MyDataActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_my_data
    }

    override fun initClick() {

    }

    private val frags = ArrayList<Fragment>()

    override fun initView() {
        // frags is filled before setViewPager, so the pager gets its one page together with its
        // one title.
        frags.add(GameDataFragment.newInstance(0))
        tab_top.setViewPager(view_pager, arrayOf("全部游戏"), this, frags)
    }
}
