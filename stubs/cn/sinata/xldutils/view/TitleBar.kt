// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The bar above every BaseActivity's content: a back control on the left (leftView) and the
 * title in the middle (titleView). By default white text on the theme's colorPrimary.
 */
class TitleBar(context: Context) : FrameLayout(context) {

    private val barHeight = dp(48)

    val leftView = TextView(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(12), 0, dp(12), 0)
        setCompoundDrawablesWithIntrinsicBounds(BackArrow(dp(20)), null, null, null)
    }

    val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 18f
        maxLines = 1
    }

    init {
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.START or Gravity.TOP))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        val primary = TypedValue()
        val hasPrimary = context.theme.resolveAttribute(cn.sinata.xldutils.R.attr.colorPrimary, primary, true)
        setBackgroundColor(if (hasPrimary && primary.type >= TypedValue.TYPE_FIRST_COLOR_INT) primary.data else Color.DKGRAY)
        setBarColors(Color.WHITE)
    }

    fun setTitleColor(@ColorRes color: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, color))
    }

    /** A white bar with dark title and back arrow. */
    fun useWhiteStyle() {
        setBackgroundColor(Color.WHITE)
        setBarColors(Color.parseColor("#333333"))
    }

    private fun setBarColors(color: Int) {
        titleView.setTextColor(color)
        leftView.setTextColor(color)
        (leftView.compoundDrawables[0] as? BackArrow)?.color = color
        leftView.invalidate()
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density + 0.5f).toInt()

    /** A "<" chevron, so the bar needs no image resource. */
    private class BackArrow(private val size: Int) : Drawable() {
        var color: Int = Color.WHITE
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = size / 10f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            paint.color = color
            val b = bounds
            val path = Path().apply {
                moveTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.2f)
                lineTo(b.left + b.width() * 0.35f, b.top + b.height() * 0.5f)
                lineTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.8f)
            }
            canvas.drawPath(path, paint)
        }

        override fun getIntrinsicWidth() = size
        override fun getIntrinsicHeight() = size
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
