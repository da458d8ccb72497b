// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Styles ranges [start, end) of a text: color, size (sp), bold, click. */
class SpanBuilder(text: CharSequence) {

    private val builder = SpannableStringBuilder(text)

    fun color(context: Context, start: Int, end: Int, @ColorRes color: Int): SpanBuilder =
        span(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end)

    fun size(start: Int, end: Int, sp: Int): SpanBuilder = span(AbsoluteSizeSpan(sp, true), start, end)

    fun bold(start: Int, end: Int): SpanBuilder = span(StyleSpan(Typeface.BOLD), start, end)

    fun clickSpan(start: Int, end: Int, span: ClickableSpan): SpanBuilder = span(span, start, end)

    fun build(): SpannableStringBuilder = builder

    private fun span(what: Any, start: Int, end: Int): SpanBuilder {
        val from = start.coerceIn(0, builder.length)
        val to = end.coerceIn(from, builder.length)
        builder.setSpan(what, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
