package com.garbenor.wepark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.ui.SplashActivity
import com.garbenor.wepark.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start job, as a user goes through it: the launcher's privacy dialog, the splash wait, a
 * wrong and then the right SMS code, and the four main tabs. It plays the host's part only:
 * it writes a PNG of each screen it reaches to target/screens and prints the visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class StartTest {

    @Test
    fun fromSplashThroughPrivacyAndSmsLoginToTheMainTabs() {
        StandIns.ensure()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val rule = waitFor { splash.supportFragmentManager.findFragmentByTag("rule") as DialogFragment? }
        show("splash", splash, rule)
        rule.requireDialog().findViewById<View>(R.id.tv_ok).performClick()
        idle(2100)
        val login = next(splash, LoginActivity::class.java)
        show("login", login)

        val phone = "13900000003"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_code).performClick()
        val code = waitFor { StandIns.lastCode(phone) }
        login.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        idle(600)
        ShadowToast.reset()
        login.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("验证码错误", waitFor { ShadowToast.getTextOfLatestToast() })
        show("login-wrong-code", login)
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.et_code).setText(code)
        idle(600)
        login.findViewById<View>(R.id.tv_login).performClick()
        val main = next(login, MainActivity::class.java)
        val tabs = (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup)
        for ((i, name) in listOf("home", "card", "course", "mine").withIndex()) {
            tabs.getChildAt(i).performClick()
            idle(1500)
            show("main-$name", main)
        }
        assertTrue(texts(main.window.decorView).contains("乐动公园"))
    }

    @Test
    fun aStoredButUnknownTokenOpensMainWhichSendsTheUserBackToLogin() {
        StandIns.ensure()
        SPUtils.instance().put("isAgree", true).put("token", "expired").put("userId", "1001").apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2100)
        val main = next(splash, MainActivity::class.java)
        next(main, LoginActivity::class.java)
        assertEquals("", SPUtils.instance().getString("token"))
        assertEquals("", SPUtils.instance().getString("userId"))
    }

    /** Runs the main looper until the value shows up (network answers arrive on other threads). */
    private fun <T> waitFor(get: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing came")
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun <A : Activity> next(from: Activity, type: Class<A>): A {
        val intent: Intent = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle(500) }
    }

    private fun show(name: String, activity: FragmentActivity, dialog: DialogFragment? = null) {
        val views = listOfNotNull(activity.window.decorView, dialog?.requireDialog()?.window?.decorView)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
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
        ShadowToast.reset()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect()) -> listOf(view.text.toString())
        else -> emptyList()
    }
}
