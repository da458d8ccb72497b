package com.garbenor.wepark.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import cn.sinata.xldutils.activity.BaseActivity

/**
 * Base of most screens: sets the layout from setContentView(), lets the content reach under a
 * transparent status bar (the title bar grows by the status bar's height, so its colour shows
 * behind it), then calls initView() and initClick().
 */
abstract class TransparentStatusBarActivity : BaseActivity() {

    abstract fun setContentView(): Int

    abstract fun initView()

    abstract fun initClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so that the views touched by transparentStatusBar() and
        // initView() already exist.
        setContentView(setContentView())
        transparentStatusBar()
        initView()
        initClick()
    }

    @Suppress("DEPRECATION")
    private fun transparentStatusBar() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The padding keeps the title content below the status bar while the title bar's colour
        // fills the space behind it.
        titleBar.setPadding(0, statusBarHeight(), 0, 0)
    }

    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // A missing dimen gives 0, so no padding is added.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
