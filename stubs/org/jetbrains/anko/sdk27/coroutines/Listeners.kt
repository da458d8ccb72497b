// Stand-in for Anko's click listener (org.jetbrains.anko.sdk27.coroutines), written from the app's callers.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/** The app's handlers call no suspend function, so a plain click listener stands in for the coroutine one. */
fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
