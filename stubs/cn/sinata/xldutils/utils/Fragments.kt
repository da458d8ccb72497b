// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Like show(fm, tag), but also after the host saved its state (the dialog is then not restored). */
fun DialogFragment.showAllowingStateLoss(fm: FragmentManager, tag: String?) {
    if (isAdded) return
    fm.beginTransaction().add(this, tag).commitAllowingStateLoss()
}

/** The screen width in pixels. */
fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

@JvmName("screenWidthOf")
fun screenWidth(fragment: Fragment): Int = fragment.screenWidth()

fun Fragment.screenWidth(): Int = resources.displayMetrics.widthPixels
