// Stand-in for Anko's view resource properties (org.jetbrains.anko), written from the app's callers.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

private fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

var View.backgroundColorResource: Int
    get() = noGetter()
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

var View.backgroundResource: Int
    get() = noGetter()
    set(resId) = setBackgroundResource(resId)

var TextView.textColorResource: Int
    get() = noGetter()
    set(colorId) = setTextColor(ContextCompat.getColor(context, colorId))

// Function forms the app also calls (the JVM names keep them apart from the property setters).

@JvmName("setTextColorResourceOf")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(ContextCompat.getColor(context, colorId))

@JvmName("setBackgroundColorResourceOf")
fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(ContextCompat.getColor(context, colorId))

/** Importable name only: View's own setBackgroundResource always wins over this extension. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setBackgroundResourceOf")
fun View.setBackgroundResource(resId: Int) = setBackgroundResource(resId)
