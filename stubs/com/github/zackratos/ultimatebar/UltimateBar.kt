// Stand-in for UltimateBar (com.github.zackratos.ultimatebar), written from the app's callers.
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/** Makes the status bar (and for immersionBar the navigation bar) transparent over the content. */
class UltimateBar private constructor(private val activity: Activity, private val statusDark: Boolean) {

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }

    class Builder(private val activity: Activity) {
        private var statusDark = false

        /** true: dark status bar icons (for a light background); false: light icons. */
        fun statusDark(statusDark: Boolean): Builder {
            this.statusDark = statusDark
            return this
        }

        fun create() = UltimateBar(activity, statusDark)
    }

    /** Transparent status bar, the content drawn under it. */
    fun transparentBar() = apply(false)

    /** Transparent status and navigation bars, the content drawn under both. */
    fun immersionBar() = apply(true)

    private fun apply(navigation: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (navigation) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.navigationBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        if (statusDark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }
}
