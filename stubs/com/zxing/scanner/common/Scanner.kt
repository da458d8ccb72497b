// Stand-in for the zxing scanner library's Scanner helpers, written from the app's callers.
package com.zxing.scanner.common

import android.content.Context

object Scanner {
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
