// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.myToast(msg: CharSequence?) {
    if (msg.isNullOrEmpty()) return
    Toast.makeText(applicationContext ?: this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.myToast(msg: CharSequence?) {
    context?.myToast(msg)
}
