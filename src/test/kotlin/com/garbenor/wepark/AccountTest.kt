/*
 * Drives the account screens under Robolectric from a logged-out start. loginScreen clears the
 * stored token, sets the agreement flag, runs the splash and returns the login screen.
 * passwordLogin, sendForm and userInfo build on that for each test. Register, forgotten password
 * and change password all share RegisterActivity through sendForm, and the tests tell the modes
 * apart only by its title text. ShadowToast is reset right before each tap, so toast() returns the
 * message that tap caused rather than an older one.
 */
package com.garbenor.wepark

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.BaseEvent
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.WheelView
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.dialog.SelectPhotoDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.SplashActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.login.RegisterActivity
import com.garbenor.wepark.ui.welfare.UserInfoActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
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

/** The account jobs: password login, register, forgotten and changed password, profile, log out, cancel account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class AccountTest {

    /** The app's start for a user who is not logged in. */
    private fun loginScreen(): LoginActivity {
        // StandIns.ensure runs before the preferences are written and the splash starts, so
        // whatever it prepares is in place for the app's first request.
        StandIns.ensure()
        // With isAgree true and no token, the splash treats the user as agreed and logged out, and
        // the next line expects it to lead to LoginActivity.
        SPUtils.instance().put("isAgree", true).remove("token").apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Lets 2100 ms of the main looper pass before next looks for the screen the splash
        // started.
        idle(2100)
        return next(splash, LoginActivity::class.java)
    }

    /**
     * Fills and submits the login form in password mode. If the password field is hidden, the form
     * is in its other mode, so tv_switch is tapped once first. It does not wait for the outcome:
     * callers follow with next or toast().
     */
    private fun passwordLogin(login: LoginActivity, phone: String, pwd: String) {
        if (login.findViewById<View>(R.id.et_password).visibility != View.VISIBLE) login.findViewById<View>(R.id.tv_switch).performClick()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText(pwd)
        // The 600 ms pause comes after the text is entered and before the reset and tap.
        idle(600)
        // Resetting just before the tap keeps a later toast() from returning an earlier step's
        // message, such as the 密码错误 of a previous attempt.
        ShadowToast.reset()
        login.findViewById<View>(R.id.tv_login).performClick()
    }

    /**
     * Returns the latest toast text once one exists, so it depends on the caller having reset
     * ShadowToast before the action.
     */
    private fun toast() = waitFor { ShadowToast.getTextOfLatestToast() }

    /** Asks for the SMS code, reads it from the backend's log, and sends the form with a password. */
    private fun sendForm(form: RegisterActivity, phone: String, pwd: String) {
        form.findViewById<EditText>(R.id.et_phone).setText(phone)
        // The code already on record is kept so that the wait below accepts only a code sent by
        // this tap. A phone that got a code earlier would otherwise match at once with the old
        // one.
        val before = StandIns.lastCode(phone)
        form.findViewById<View>(R.id.tv_code).performClick()
        val code = waitFor { StandIns.lastCode(phone)?.takeIf { it != before } }
        idle(1000)
        // After the request, the code button shows a countdown such as 59s, which is digits
        // followed by s.
        assertTrue(form.findViewById<TextView>(R.id.tv_code).text.matches(Regex("\\d+s")))
        form.findViewById<EditText>(R.id.et_code).setText(code)
        form.findViewById<EditText>(R.id.et_pwd).setText(pwd)
        // The screenshot name includes form.type, so each mode of the shared form gets its own
        // image.
        show("register-type-${form.type}", form)
        ShadowToast.reset()
        form.findViewById<View>(R.id.tv_action).performClick()
    }

    /**
     * Starts main for the phone, opens the tab at child index 3 of the tab bar's first group, taps
     * the settings icon, and waits until the profile shows the phone, which means its details have
     * loaded. main is returned too, because the profile test reopens the profile from it.
     */
    private fun userInfo(phone: String): Pair<MainActivity, UserInfoActivity> {
        val main = Ui.startMain(phone)
        (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        idle(1000)
        main.findViewById<View>(R.id.iv_setting).performClick()
        val info = next(main, UserInfoActivity::class.java)
        waitFor { texts(info.window.decorView).takeIf { phone in it } }
        return main to info
    }

    /**
     * Waits until a fragment with the tag is attached, then idles 300 ms before the caller touches
     * its view.
     */
    private fun dialog(a: BaseActivity, tag: String) =
        waitFor { a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }.also { idle(300) }

    @Test
    fun logsInByPassword() {
        val login = loginScreen()
        passwordLogin(login, "13800070001", "pass7001")
        show("login-password", login)
        val main = next(login, MainActivity::class.java)
        // A successful login stores the user's id in preferences, and this test checks it against
        // the backend's id for the phone.
        assertEquals("7001", SPUtils.instance().getString("userId"))
        assertTrue("乐动公园" in texts(main.window.decorView))
    }

    @Test
    fun registersAPhoneWhichThenLogsInWithItsPassword() {
        val login = loginScreen()
        login.findViewById<EditText>(R.id.et_phone).setText("13800070009")
        login.findViewById<View>(R.id.tv_register).performClick()
        val form = next(login, RegisterActivity::class.java)
        assertEquals("注册", form.titleBar.titleView.text)
        sendForm(form, "13800070009", "new7009")
        assertEquals("注册成功", toast())
        // isFinishing shows the form closed itself on success, which leaves the same login screen
        // for passwordLogin to reuse.
        assertTrue(form.isFinishing)
        passwordLogin(login, "13800070009", "new7009")
        next(login, MainActivity::class.java)
    }

    @Test
    fun aForgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        val login = loginScreen()
        login.findViewById<EditText>(R.id.et_phone).setText("13800070005")
        login.findViewById<View>(R.id.tv_forget).performClick()
        val form = next(login, RegisterActivity::class.java)
        assertEquals("忘记密码", form.titleBar.titleView.text)
        sendForm(form, "13800070005", "reset7005")
        assertEquals("密码修改成功", toast())
        // The old password must now fail with 密码错误, and only the reset one gets through.
        passwordLogin(login, "13800070005", "pass7003")
        assertEquals("密码错误", toast())
        passwordLogin(login, "13800070005", "reset7005")
        next(login, MainActivity::class.java)
    }

    @Test
    fun registeringWithoutAPhoneIsRefused() {
        val login = loginScreen()
        login.findViewById<View>(R.id.tv_register).performClick()
        val form = next(login, RegisterActivity::class.java)
        // With the phone field left empty, the action is refused before any code is requested.
        form.findViewById<View>(R.id.tv_action).performClick()
        assertEquals("请输入正确的手机号", toast())
        show("register-no-phone", form)
    }

    @Test
    fun aChangedPasswordLogsInAfterLoggingOut() {
        val (_, info) = userInfo("13800070002")
        info.findViewById<View>(R.id.tv_pwd).performClick()
        val form = next(info, RegisterActivity::class.java)
        assertEquals("修改密码", form.titleBar.titleView.text)
        sendForm(form, "13800070002", "change7002")
        assertEquals("密码修改成功", toast())

        info.findViewById<View>(R.id.tv_logout).performClick()
        // Logging out asks for confirmation in a dialog tagged unregister, the same tag the
        // account-cancel flow uses.
        val tip = dialog(info, "unregister")
        show("logout", info, tip)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("退出成功", toast())
        val login = next(info, LoginActivity::class.java)
        // After logout, the stored token reads back as an empty string.
        assertEquals("", SPUtils.instance().getString("token"))
        passwordLogin(login, "13800070002", "change7002")
        next(login, MainActivity::class.java)
    }

    @Test
    fun theProfileIsChangedAndShownAgainAfterReopening() {
        val (main, info) = userInfo("13800070003")
        show("profile", info)
        assertTrue(texts(info.window.decorView).containsAll(listOf("男", "1994-07-03", "四川省绵阳市", "2027-07-31")))
        assertEquals("李七三", info.findViewById<EditText>(R.id.et_name).text.toString())

        info.findViewById<EditText>(R.id.et_name).setText("李七三丰")
        // The name is saved on this event rather than on a tap, so 修改成功 follows without any click.
        EventBus.getDefault().post(BaseEvent(BaseActivity.KEYBOARD_HIDDEN)) // the host, as the keyboard closes
        assertEquals("修改成功", toast())
        // Each change is reset separately, so each toast() belongs to its own change.
        ShadowToast.reset()
        info.findViewById<View>(R.id.tv_sex).performClick()
        // The reopened profile is later awaited by 女, which this button of the sex dialog is
        // expected to have set.
        dialog(info, "sex").requireView().findViewById<View>(R.id.button2).performClick()
        assertEquals("修改成功", toast())
        ShadowToast.reset()
        info.findViewById<View>(R.id.tv_birth).performClick()
        val birth = dialog(info, "birth")
        // Moving wheel wv_1 to index 30 must produce a year of 2000, as the startsWith check below
        // requires. The full text is kept to compare after reopening.
        birth.requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(30)
        show("profile-birthday", info, birth)
        birth.requireView().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("修改成功", toast())
        val birthday = info.findViewById<TextView>(R.id.tv_birth).text.toString()
        assertTrue(birthday.startsWith("2000-"))

        ShadowToast.reset()
        info.findViewById<View>(R.id.iv_avatar).performClick()
        // The avatar tap only records a started intent. The picker is built from it by hand,
        // because Robolectric does not launch started activities.
        val pick = waitFor { shadowOf(info).nextStartedActivity }
        val picker = Robolectric.buildActivity(SelectPhotoDialog::class.java, pick).setup().get()
        picker.findViewById<View>(R.id.tv_album).performClick()
        val album = shadowOf(picker).nextStartedActivity
        val photo = File(picker.cacheDir, "me.png")
        // An 80×80 PNG written to the cache is returned as the album result. The picker's own
        // result intent is then delivered to the profile, which completes the pick-and-upload
        // chain.
        photo.outputStream().use { Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("修改成功", toast())

        info.finish()
        idle(600)
        main.findViewById<View>(R.id.iv_setting).performClick()
        val again = next(main, UserInfoActivity::class.java)
        waitFor { texts(again.window.decorView).takeIf { "女" in it } }
        show("profile-reopened", again)
        assertEquals("李七三丰", again.findViewById<EditText>(R.id.et_name).text.toString())
        assertTrue(birthday in texts(again.window.decorView))
        // The backend's stored avatar name must end in .jpg, even though a PNG was picked.
        assertTrue(HttpManager.userDetails().blockingFirst().data!!.userImage.endsWith(".jpg"))

        // Each agreement link opens H5Activity with a url ending in its page. The screenshot name
        // turns slashes into dashes, so /h5/1 gives profile-agreement-h5-1.
        for ((id, page) in listOf(R.id.tv_user_rule to "/h5/1", R.id.tv_privacy_rule to "/h5/2")) {
            again.findViewById<View>(id).performClick()
            val h5 = next(again, H5Activity::class.java)
            assertTrue(h5.intent.getStringExtra("url")!!.endsWith(page))
            show("profile-agreement$page".replace('/', '-'), h5)
        }
    }

    @Test
    fun aCancelledAccountCanNoLongerLogIn() {
        val (_, info) = userInfo("13800070004")
        info.findViewById<View>(R.id.tv_unregister).performClick()
        val page = next(info, H5Activity::class.java)
        // Lets 5100 ms pass on the cancel page before its tv_ok is tapped.
        idle(5100)
        page.findViewById<View>(R.id.tv_ok).performClick()
        val tip = dialog(page, "unregister")
        show("cancel-account", page, tip)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("注销成功", toast())
        val login = next(page, LoginActivity::class.java)
        // A cancelled phone is now refused as 用户不存在 rather than with a password error.
        passwordLogin(login, "13800070004", "pass7003")
        assertEquals("用户不存在", toast())
    }
}
