package com.garbenor.wepark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Taps and returns of the people, card and event tests, on top of Ui. */
object Steps {

    /** The app's start for the logged-in user in a fresh process: no store chosen yet in memory (a test before may have chosen one). */
    fun start(phone: String): MainActivity {
        // Cleared so the home tab loads its store again. A test before, in the same process, may
        // have set it.
        WeparkApplication.storeId = ""
        return Ui.startMain(phone)
    }

    /** The shown view whose text is [text] (or starts with it, when [prefix]). */
    fun find(root: View, text: String, prefix: Boolean = false): View? = when {
        // Hidden views and their whole subtrees are skipped, so texts on other tabs do not match.
        !root.isShown -> null
        root is TextView && (if (prefix) root.text.startsWith(text) else root.text.toString() == text) -> root
        // Depth first, and the first match in child order wins.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text, prefix) }
        else -> null
    }

    /** The list row (child of a RecyclerView) showing [text]. */
    fun row(root: View, text: String): View = waitFor {
        layout(root)
        var v: View? = find(root, text)
        // Climbs until the parent is a RecyclerView. The result is null when the text is missing
        // or no list holds it, so waitFor tries again.
        while (v != null && v.parent !is androidx.recyclerview.widget.RecyclerView) v = v.parent as? View
        v
    }

    /** Taps the home tab's store-menu entry of the title (its image): the row of the menu grid that holds it. */
    fun storeMenu(main: Activity, title: String) {
        // Collects every RecyclerView, including lists nested in another list's rows.
        fun grids(v: View): List<androidx.recyclerview.widget.RecyclerView> = when (v) {
            is androidx.recyclerview.widget.RecyclerView -> listOf(v) + (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
            is ViewGroup -> (0 until v.childCount).flatMap { grids(v.getChildAt(it)) }
            else -> emptyList()
        }
        // One entry per adapter position; items that are not a Banner give null, so indexOf still
        // matches positions.
        fun titles(rv: androidx.recyclerview.widget.RecyclerView) = ((rv.adapter as? cn.sinata.xldutils.adapter.HFRecyclerAdapter<*>)?.mData
            ?: emptyList<Any>()).map { (it as? com.garbenor.wepark.network.entity.Banner)?.title }
        val item = try {
            waitFor {
                layout(main.window.decorView)
                grids(main.window.decorView).firstNotNullOfOrNull { rv ->
                    val i = titles(rv).indexOf(title)
                    // A title that is found but whose row is not bound yet gives null, so the wait
                    // goes on.
                    if (i < 0) null else rv.findViewHolderForAdapterPosition(i)?.itemView
                }
            }
        } catch (e: AssertionError) {
            // On timeout, the failure lists every grid's titles.
            throw AssertionError("no menu $title among " + grids(main.window.decorView).map { titles(it) })
        }
        click(item)
    }

    /** The user's pull-to-refresh on the list under [root] (the layout's autoRefresh does not reach its listener here). */
    fun pull(root: View) {
        layout(root)
        val v = root.findViewById<View>(R.id.refreshLayout)
        val t = android.os.SystemClock.uptimeMillis()
        // Event i is at t + 16i ms and y = 100 + 40i at x = 240. The 12 moves drag from y 100 to y
        // 580.
        val at = { i: Int, action: Int -> v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, action, 240f, 100f + i * 40, 0)) }
        at(0, android.view.MotionEvent.ACTION_DOWN)
        (1..12).forEach { at(it, android.view.MotionEvent.ACTION_MOVE) }
        at(12, android.view.MotionEvent.ACTION_UP)
        idle(1500)
    }

    /** A layout pass of the window at the test screen's size, as Ui.show does (lists then make their rows). */
    fun layout(view: View) {
        val r = view.rootView
        // 480 x 800 px is the configured w480dp-h800dp screen at mdpi, one pixel per dp.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        r.layout(0, 0, r.measuredWidth, r.measuredHeight)
    }

    /** Taps the view showing [text], or its nearest ancestor that handles taps. */
    fun tap(root: View, text: String, prefix: Boolean = false) {
        var v: View? = try { waitFor { layout(root); find(root, text, prefix) } } catch (e: AssertionError) {
            throw AssertionError("no \"$text\" among " + Ui.texts(root))
        }
        // Climbs to the nearest ancestor with a click listener. If none has one, v!! fails.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(700)
    }

    fun tap(activity: Activity, text: String, prefix: Boolean = false) = tap(activity.window.decorView, text, prefix)

    fun click(view: View) {
        view.performClick()
        idle(700)
    }

    /** The dialog fragment shown under the tag (in the activity or any of its fragments). */
    fun <D : DialogFragment> dialog(activity: FragmentActivity, tag: String): D = waitFor {
        @Suppress("UNCHECKED_CAST")
        (activity.supportFragmentManager.findFragmentByTag(tag) ?: activity.supportFragmentManager.fragments
            .firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag(tag) }) as D?
    }

    fun root(d: DialogFragment): View = d.requireDialog().window!!.decorView

    /** The toast shown last (waiting for it), then cleared. */
    fun toast(): String = waitFor { ShadowToast.getTextOfLatestToast() }.also { ShadowToast.reset() }

    /** The main screen's tab (0 home, 1 card, 2 course, 3 mine). */
    fun tab(main: MainActivity, i: Int) {
        ((main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(i)).performClick()
        idle(1500)
    }

    /** Plays the screen started for a result: opens it with its intent and returns it. */
    fun <A : Activity> forResult(from: Activity, type: Class<A>): A {
        // Takes the next start-for-result, checks its target class, and keeps its intent so back
        // can answer it.
        val started = waitFor { shadowOf(from).nextStartedActivityForResult }
        org.junit.Assert.assertEquals(type.name, started.intent.component!!.className)
        pending[from] = started.intent
        // Built with the started intent, so the screen sees its extras.
        return Robolectric.buildActivity(type, started.intent).setup().get().also { idle(500) }
    }

    /**
     * One open request per starting activity. A second forResult before back replaces the first,
     * and back with none open fails on !!.
     */
    private val pending = HashMap<Activity, Intent>()

    /** Hands the finished screen's result back to the screen that started it. */
    fun back(from: Activity, child: Activity) {
        idle(300)
        // Removing the request means each one is answered once.
        shadowOf(from).receiveResult(pending.remove(from)!!, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle(1200)
    }

    /** The album's answer to SelectPhotoDialog: a picked image, as its local copy's path. */
    fun pickPhoto(from: Activity) {
        // Takes the album's start-for-result and answers it with RESULT_OK and the file's path.
        val started = waitFor { shadowOf(from).nextStartedActivityForResult }
        val file = File.createTempFile("pick", ".png")
        file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("path", file.path))
        idle(1500)
    }

    /** Shows the scanner (started for a result) a QR code of [text] through its image setting, and returns its answer. */
    fun scan(from: Activity, text: String) {
        val file = File.createTempFile("qrcode", ".png")
        file.outputStream().use { com.garbenor.wepark.utils.getQRcodeImg(from, text).compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty("wepark.scan.image", file.path)
        val scanner = forResult(from, com.garbenor.wepark.ui.home.ScannerActivity::class.java)
        // Waits until the scanner finishes itself, then returns its result to from.
        waitFor { if (scanner.isFinishing) true else null }
        back(from, scanner)
    }
}
