/*
 * Shows the smart stadium screen with two entries. vqr opens ScannerActivity through clickDelay,
 * and tv2 starts MyDataActivity with a plain click listener.
 */
package com.garbenor.wepark.ui.course

import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.game.MyDataActivity
import com.garbenor.wepark.ui.home.ScannerActivity
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_smartstadium_layout.*
import org.jetbrains.anko.startActivity

class SmartStadiumActivity : TransparentStatusBarActivity() {
    override fun setContentView(): Int = R.layout.activity_smartstadium_layout
    override fun initView() {
    }

    override fun initClick() {
        vqr.clickDelay {
            ScannerActivity.start(this@SmartStadiumActivity)
        }
        tv2.setOnClickListener { startActivity<MyDataActivity>() }

    }
}
