package com.garbenor.wepark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** The host's part in the tests: go through screens as a user does, and write what each shows. */
object Ui {

    /** Runs the main looper until the value shows up (network answers arrive on other threads). */
    fun <T> waitFor(get: () -> T?): T {
        // 200 rounds with a 50 ms sleep each give about 10 s of wall time before the test fails.
        repeat(200) {
            // Runs the tasks already posted to the main looper, so results handed over from other
            // threads are applied before get() reads them.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        // Fails the test instead of returning null, so callers can use the value without a null
        // check.
        throw AssertionError("nothing came")
    }

    fun idle(ms: Long) {
        // Moves the paused clock by ms so postDelayed work due in that span runs. The 20 rounds of
        // 50 ms that follow, about 1 s of wall time, give background threads time to post and get
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The screen the activity started next, opened with the intent it gave. */
    fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // nextStartedActivity removes the intent it returns, so each started screen is taken only
        // once.
        val intent: Intent = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        // setup() runs create, start and resume. idle(500) then lets the screen's first loads
        // land.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle(500) }
    }

    /**
     * The app's start for a user who logged in by SMS code before: the stand-in's code logs the phone
     * in, the token is stored as LoginActivity stores it, and the launcher opens the main screen.
     */
    fun startMain(phone: String): MainActivity {
        // Clears the statics before any request, so this user's session starts on its own.
        newProcess()
        StandIns.ensure()
        HttpManager.getCode(phone, 1).blockingFirst()
        // The code is read from StandIns only after getCode has asked for it. Calling it the other
        // way round gives null and fails on !!.
        val token = HttpManager.captchaLogin(StandIns.lastCode(phone)!!, phone).blockingFirst().data!!
        SPUtils.instance().put("isAgree", true).put("token", token).apply()
        SPUtils.instance().put("userId", HttpManager.userDetails().blockingFirst().data!!.userId).apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the clock 2100 ms so the splash's delayed work runs before next looks for the
        // started screen.
        idle(2100)
        return next(splash, MainActivity::class.java)
    }

    /**
     * What a new process of the app starts with: Robolectric keeps the app's statics between the tests of a
     * class loader, so no store or location is chosen and no screen of an earlier test is subscribed.
     */
    fun newProcess() {
        // With defaultInstance null, the next EventBus.getDefault() builds a new bus, so
        // activities from earlier tests stay registered only on the old one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        WeparkApplication.storeId = ""
        WeparkApplication.lat = null
        WeparkApplication.lon = null
    }

    /** Writes a PNG of the screen (and dialog) to target/screens and prints its visible texts. */
    fun show(name: String, activity: FragmentActivity, dialog: DialogFragment? = null) {
        val views = listOfNotNull(activity.window.decorView, dialog?.requireDialog()?.window?.decorView)
        // 480x800 px matches the test qualifiers w480dp-h800dp-mdpi, where one dp is one pixel.
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The dialog's decor view is drawn after the activity's, so it lies over the screen in the
        // PNG.
        for (view in views) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.draw(canvas)
        }
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val toast = ShadowToast.getTextOfLatestToast()?.let { " [toast: $it]" } ?: ""
        println("== $name (${out.path}): " + views.flatMap { texts(it) }.joinToString(" | ") + toast)
        // Reset after printing, so the next show reports only toasts raised since.
        ShadowToast.reset()
    }

    /** The texts a user sees in the view. */
    fun texts(view: View): List<String> = when {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // A text view that is shown but clipped entirely out of the window has no global visible
        // rect and is left out.
        view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect()) -> listOf(view.text.toString())
        else -> emptyList()
    }
}
