/*
 * Walks through the start of the app as a user: SplashActivity's privacy dialog, the wait before
 * login, a wrong and then the right SMS code, and each main tab in turn. A second test stores a
 * token the backend does not know and checks that the app clears it and returns to login.
 */
package com.garbenor.wepark

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.ui.SplashActivity
import com.garbenor.wepark.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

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
        Ui.newProcess()
        // ensure must run before the splash screen reaches Apis, which takes the server addresses
        // from the properties that ensure sets.
        StandIns.ensure()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val rule = waitFor { splash.supportFragmentManager.findFragmentByTag("rule") as DialogFragment? }
        show("splash", splash, rule)
        rule.requireDialog().findViewById<View>(R.id.tv_ok).performClick()
        // Long enough for the splash wait to pass and the login screen to start.
        idle(2100)
        val login = next(splash, LoginActivity::class.java)
        show("login", login)

        val phone = "13900000003"
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_code).performClick()
        val code = waitFor { StandIns.lastCode(phone) }
        login.findViewById<EditText>(R.id.et_code).setText(if (code == "000000") "111111" else "000000")
        idle(600)
        // Clears earlier toasts, so the check below can only see one raised by this tap.
        ShadowToast.reset()
        login.findViewById<View>(R.id.tv_login).performClick()
        assertEquals("验证码错误", waitFor { ShadowToast.getTextOfLatestToast() })
        show("login-wrong-code", login)
        // The refused login leaves the login screen open for a second try.
        assertFalse(login.isFinishing)

        login.findViewById<EditText>(R.id.et_code).setText(code)
        idle(600)
        login.findViewById<View>(R.id.tv_login).performClick()
        val main = next(login, MainActivity::class.java)
        val tabs = (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup)
        // The tab cells come in this order, so index 3 is the mine tab that Money.mineTab uses.
        for ((i, name) in listOf("home", "card", "course", "mine").withIndex()) {
            tabs.getChildAt(i).performClick()
            idle(1500)
            show("main-$name", main)
        }
        assertTrue(texts(main.window.decorView).contains("乐动公园"))
    }

    @Test
    fun aStoredButUnknownTokenOpensMainWhichSendsTheUserBackToLogin() {
        Ui.newProcess()
        StandIns.ensure()
        // With isAgree stored, the privacy dialog is not in the way, and the token is one the
        // backend has never issued.
        SPUtils.instance().put("isAgree", true).put("token", "expired").put("userId", "1001").apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2100)
        val main = next(splash, MainActivity::class.java)
        next(main, LoginActivity::class.java)
        // The backend answers MainActivity's call with 600, so request() removes token and userId
        // and opens login; getString then reads both as empty.
        assertEquals("", SPUtils.instance().getString("token"))
        assertEquals("", SPUtils.instance().getString("userId"))
    }
}
