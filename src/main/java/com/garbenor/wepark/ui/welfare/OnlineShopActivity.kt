/*
 * Shows the online shop layout with the base title bar hidden; the layout's own back icon closes
 * the screen.
 */
package com.garbenor.wepark.ui.welfare

import cn.sinata.xldutils.gone
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_online_shop.*

class OnlineShopActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_online_shop
    }

    override fun initView() {
        titleBar.gone()
    }

    override fun initClick() {
        iv_back.setOnClickListener { finish() }
    }
}
