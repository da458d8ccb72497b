/*
 * Exercises QR scan entry points, paying for a game on a device, and the game records under
 * Robolectric. qr renders a JSON payload into a PNG and puts its path in the wepark.scan.image
 * system property, where the scanner screen reads it. Every scan must therefore be preceded by qr
 * with the wanted payload, and the payload's scan_type decides which screen the scanner opens.
 * until wraps waitFor and advances the main looper 100 ms per poll, so delayed work runs between
 * checks. Coin balances are read straight from HttpManager.indexOfAppUser to check what a payment
 * took.
 */
package com.garbenor.wepark

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import android.os.Looper
import java.time.Duration
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.course.SmartStadiumActivity
import com.garbenor.wepark.ui.game.GameActivity
import com.garbenor.wepark.ui.game.GameFragment
import com.garbenor.wepark.ui.game.MyDataActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.PlaceDetailActivity
import com.garbenor.wepark.ui.home.ScannerActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Scan a QR code, pay a game on a device, my game records. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class StadiumJobsTest {

    /** The QR code of the text as a PNG the scanner stand-in reads (wepark.scan.image). */
    private fun qr(text: String) {
        // QRCodeWriter returns a 240 by 240 BitMatrix. Each set module becomes a black pixel and
        // each clear one white, copied one pixel at a time into an ARGB_8888 bitmap.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (m[x, y]) Color.BLACK else Color.WHITE)
        // The name comes from the text's hashCode, so the same payload always rewrites the same
        // file. The path is relative to the working directory and needs an existing target folder,
        // and the property gets its absolute form.
        val file = File("target/qr-${text.hashCode()}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The property stays set for the rest of the JVM, so every later scan reads this code
        // until qr is called again.
        System.setProperty("wepark.scan.image", file.absolutePath)
    }

    /** A fresh start of the app: no store chosen yet (the home tab loads its store and menu only then). */
    /** waitFor, with the clock moving (delayed refreshes, image loads, layout). */
    private fun <T> until(get: () -> T?): T = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); get() }

    /**
     * findViewHolderForAdapterPosition is null until that position has been laid out and bound, so
     * until keeps moving the clock until the row exists.
     */
    private fun row(rv: RecyclerView, i: Int): View = until { rv.findViewHolderForAdapterPosition(i)?.itemView }

    /** The home tab's scan button, the camera permission's tip dialog, the user's grant, then the scanner. */
    private fun scanFromHome(main: MainActivity, text: String): ScannerActivity {
        qr(text)
        main.findViewById<View>(R.id.ivqr).performClick()
        // The permission tip is a dialog fragment tagged "scan" on the main activity, shown before
        // any scanner opens.
        val tip = until { main.supportFragmentManager.findFragmentByTag("scan") as DialogFragment? }
        show("scan-permission", main, tip)
        // The camera permission is granted after the tip appears and before its OK is clicked, so
        // the check behind OK finds it granted and goes on to the scanner.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        return next(main, ScannerActivity::class.java)
    }

    /**
     * blockingFirst waits for the first answer of the user query. data!! fails the test if no user
     * came back.
     */
    private fun coins() = HttpManager.indexOfAppUser().blockingFirst().data!!.wpCoin

    @Test
    fun scanFromHomeOpensTheVenueAndFromTheSmartStadiumTheCourse() {
        val main = Ui.startMain("13800160002")
        // scan_type 1002 with an id opens that venue's detail, checked by the venue name shown
        // there.
        val scanner = scanFromHome(main, """{"scan_type":1002,"id":"9001"}""")
        val place = next(scanner, PlaceDetailActivity::class.java)
        until { texts(place.window.decorView).takeIf { "锦江1号篮球场" in it } }
        show("scan-venue", place)
        // The scanner finishes itself once it has handed off to the venue.
        assertTrue(scanner.isFinishing)

        Steps.storeMenu(main, "智慧球场")
        val stadium = next(main, SmartStadiumActivity::class.java)
        show("smart-stadium", stadium)
        // The payload is replaced before the second scanner opens. scan_type 1001 must lead to the
        // course detail with id 7.
        qr("""{"scan_type":1001,"id":"7"}""")
        stadium.findViewById<View>(R.id.vqr).performClick()
        val again = next(stadium, ScannerActivity::class.java)
        show("scanner", again)
        // The scanner may not have started its next activity when it first shows, so
        // nextStartedActivity is polled with the clock moving.
        val course = until { shadowOf(again).nextStartedActivity }
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        assertEquals("7", course.getStringExtra("id"))
    }

    /** The device's game screen from the home tab's scan, with its games listed. */
    private fun deviceGames(main: MainActivity): GameActivity {
        // scan_type 1000 with a space and a device id opens the device's game screen. Both game
        // names must load before the screen is used.
        val game = next(scanFromHome(main, """{"scan_type":1000,"space_id":16001,"sutu_id":16101}"""), GameActivity::class.java)
        until { texts(game.window.decorView).takeIf { "定点投篮挑战" in it && "运球绕桩计时" in it } }
        return game
    }

    /** The first game's 开始游戏, its tip's OK, then the pay option [option] and 支付. */
    private fun payFirstGame(game: GameActivity, option: Int) {
        // The game list is the first GameFragment in the activity, and its pay dialogs live in
        // that fragment's childFragmentManager, not the activity's.
        val games = game.supportFragmentManager.fragments.filterIsInstance<GameFragment>().first()
        row(games.requireView().findViewById(R.id.rv_list), 0).findViewById<View>(R.id.mtv_gameStart).performClick()
        val tip = until { games.childFragmentManager.findFragmentByTag("pay") as DialogFragment? }
        show("game-tip", game, tip)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        val pay = until { games.childFragmentManager.fragments.filterIsInstance<PayDialog>().firstOrNull() }
        show("game-pay", game, pay)
        // option is the id of the pay method to tap, such as tv_coin or tv_ali, before tv_pay
        // submits.
        pay.requireView().findViewById<View>(option).performClick()
        pay.requireView().findViewById<View>(R.id.tv_pay).performClick()
    }

    @Test
    fun scanADeviceSeeTheGamesAndPayOneByCoinThenMyData() {
        val main = Ui.startMain("13800160001")
        val game = deviceGames(main)
        val games = game.supportFragmentManager.fragments.filterIsInstance<GameFragment>().first()
        val rv = games.requireView().findViewById<RecyclerView>(R.id.rv_list)
        row(rv, 0).findViewById<View>(R.id.mtv_gameInfo).performClick()
        // The info dialog is tagged "game" on the activity's own fragment manager, unlike the pay
        // dialogs.
        val info = until { game.supportFragmentManager.findFragmentByTag("game") as DialogFragment? }
        show("game-info", game, info)
        assertTrue("60秒内从五个点位投篮，命中越多得分越高。" in texts(info.requireView()))
        info.requireView().findViewById<View>(R.id.iv_close).performClick()

        // Read before paying so the charge can be measured. The first game costs 5 coins, so the
        // later balance must be 5 lower.
        val before = coins()
        payFirstGame(game, R.id.tv_coin)
        val result = next(game, PayResultActivity::class.java)
        show("game-paid", result)
        assertTrue(texts(result.window.decorView).containsAll(listOf("支付成功", "我的数据")))
        assertEquals(before - 5, coins())

        // The result's action button leads to the game records, where the paid game must show.
        result.findViewById<View>(R.id.tv_action).performClick()
        val data = next(result, MyDataActivity::class.java)
        until { texts(data.window.decorView).takeIf { "定点投篮挑战" in it } }
        show("game-records-after-pay", data)
    }

    @Test
    fun aGamePaidByAlipayGoesToAlipayNotWeChat() {
        val main = Ui.startMain("13800160002")
        val game = deviceGames(main)
        // Clearing the log first means the awaited "mmp" entry can only come from this payment.
        ShadowLog.clear()
        payFirstGame(game, R.id.tv_ali)
        // PayUtil.aliPay logs the Alipay SDK's answer (no Alipay app here) under "mmp".
        until { ShadowLog.getLogsForTag("mmp").firstOrNull { "resultStatus" in it.msg } }
        show("game-alipay", game)
    }

    @Test
    fun myGameRecordsFromTheSmartStadium() {
        val main = Ui.startMain("13800160002")
        Steps.storeMenu(main, "智慧球场")
        val stadium = next(main, SmartStadiumActivity::class.java)
        stadium.findViewById<View>(R.id.tv2).performClick()
        val data = next(stadium, MyDataActivity::class.java)
        // The records must show a game name, a score and a time together, which is only true once
        // the list has loaded.
        until { texts(data.window.decorView).takeIf { it.containsAll(listOf("运球绕桩计时", "72", "2025-06-01 18:20:00")) } }
        show("game-records", data)
    }

    @Test
    fun aQrCodeOfNoKnownTypeIsNotRecognised() {
        val main = Ui.startMain("13800160002")
        // The toast record is reset so an older toast cannot satisfy the check below.
        ShadowToast.reset()
        val scanner = scanFromHome(main, """{"scan_type":999,"id":"1"}""")
        assertEquals("无法识别二维码", until { ShadowToast.getTextOfLatestToast() })
        // An unknown scan_type leaves the scanner open, unlike the known types, after which it
        // finishes.
        assertFalse(scanner.isFinishing)
        show("scan-unknown", scanner)
    }
}
