/*
 * Robolectric UI tests that drive the app's community world-cup screens end to end, with native
 * graphics and a fixed 480x800 dp mdpi screen. Each test signs in through Steps.start with a phone
 * number, then moves from screen to screen with next, acts on views by id or by their visible
 * text, and asserts on toasts, screen texts and the data HttpManager returns. The backend is the
 * state the steps share: a coin balance read before joining is compared after paying, and the game
 * list is queried again after a cancel. pickGirl chooses the same participant in the people dialog
 * of the join and my-games screens.
 */
package com.garbenor.wepark

import android.Manifest
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garbenor.wepark.Steps.click
import com.garbenor.wepark.Steps.dialog
import com.garbenor.wepark.Steps.root
import com.garbenor.wepark.Steps.scan
import com.garbenor.wepark.Steps.tab
import com.garbenor.wepark.Steps.tap
import com.garbenor.wepark.Steps.toast
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.worldcup.JoinWCActivity
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import com.garbenor.wepark.ui.worldcup.MyWorldInfoActivity
import com.garbenor.wepark.ui.worldcup.RefereeWorldListActivity
import com.garbenor.wepark.ui.worldcup.StartWorldActivity
import com.garbenor.wepark.ui.worldcup.WorldCupDetailActivity
import com.garbenor.wepark.ui.worldcup.WorldCupListActivity
import com.garbenor.wepark.ui.worldcup.WorldDoingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The world-cup jobs from the app's start: join a game by coin, my games with records and ranks, the referee's game. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class WorldCupTest {

    @Test
    fun job48_joinAWorldCupGameForAChildParticipantPayingInCoins() {
        val main = Steps.start("13800150001")
        // The balance is read before joining so the last assertion can check the price: it expects
        // exactly 15 fewer coins, so a balance of 100 must end at 85.
        val coins = HttpManager.indexOfAppUser().blockingFirst().data!!.wpCoin
        Steps.storeMenu(main, "社区世界杯")
        val list = next(main, WorldCupListActivity::class.java)
        // The search for 夏季 must leave out the 女子赛 game, which the assertion below checks on the
        // refreshed list.
        list.findViewById<EditText>(R.id.et_search).setText("夏季")
        click(list.findViewById(R.id.tv_search))
        Steps.pull(list.window.decorView)
        show("j48-list", list)
        assertFalse(texts(list.window.decorView).contains("高新社区世界杯·女子赛"))
        tap(list, "锦江社区世界杯·夏季赛")
        val detail = next(list, WorldCupDetailActivity::class.java)
        show("j48-detail", detail)
        click(detail.findViewById(R.id.tv_action))
        val join = next(detail, JoinWCActivity::class.java)
        click(join.findViewById(R.id.tv_add_student))
        pickGirl(dialog(join, "stu"))
        // Pressing join before ticking the agreement box must be refused with this toast; only the
        // second press, after cb_rule, reaches the confirm dialog.
        click(join.findViewById(R.id.tv_action))
        assertEquals("请阅读并同意《参赛协议》", toast())
        click(join.findViewById(R.id.cb_rule))
        show("j48-join", join)
        click(join.findViewById(R.id.tv_action))
        click(root(dialog(join, "confirm")).findViewById(R.id.tv_action))
        // The paid game opens the pay dialog after confirmation, and choosing tv_coin pays with
        // coins, which the balance check at the end depends on.
        val pay = dialog<DialogFragment>(join, "pay")
        click(root(pay).findViewById(R.id.tv_coin))
        click(root(pay).findViewById(R.id.tv_pay))
        val result = next(join, PayResultActivity::class.java)
        show("j48-paid", result)
        assertTrue(texts(result.window.decorView).contains("报名成功，请等待平台通知具体开赛时间"))
        assertEquals(coins - 15, HttpManager.indexOfAppUser().blockingFirst().data!!.wpCoin)
    }

    @Test
    fun job48_aFreeGameShowsFreeAndJoinsWithoutThePayDialog() {
        val main = Steps.start("13800150001")
        Steps.storeMenu(main, "社区世界杯")
        val list = next(main, WorldCupListActivity::class.java)
        tap(list, "高新社区世界杯·女子赛")
        val detail = next(list, WorldCupDetailActivity::class.java)
        show("j48-free-detail", detail)
        assertTrue(texts(detail.window.decorView).contains("免费"))
        click(detail.findViewById(R.id.tv_action))
        val join = next(detail, JoinWCActivity::class.java)
        click(join.findViewById(R.id.tv_add_student))
        pickGirl(dialog(join, "stu"))
        click(join.findViewById(R.id.cb_rule))
        show("j48-free-join", join)
        click(join.findViewById(R.id.tv_action))
        click(root(dialog(join, "confirm")).findViewById(R.id.tv_action))
        val result = next(join, PayResultActivity::class.java)
        // For the free game, the result screen follows the confirm dialog directly, and no
        // fragment tagged pay was ever added.
        assertEquals(null, join.supportFragmentManager.findFragmentByTag("pay"))
        show("j48-free-joined", result)

        // The joined free game must then appear for the same participant under My games. The
        // student is switched with the same dialog steps before the 未开始 tab is read.
        tab(main, 3)
        tap(main, "赛事比赛")
        val my = next(main, MyWorldActivity::class.java)
        click(my.findViewById(R.id.tv_change))
        pickGirl(dialog(my, "stu"))
        tap(my, "未开始")
        show("j48-free-my-world", my)
        assertTrue(texts(my.window.decorView).contains("高新社区世界杯·女子赛"))
    }

    /** In the people dialog: the default student off, 孙小飞 on, confirmed. */
    private fun pickGirl(choose: DialogFragment) {
        tap(root(choose), "姓名：孙小跑")
        // The list is scrolled to position 3 so that the row for 孙小飞 is laid out before it is
        // tapped by its text.
        root(choose).findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_student).scrollToPosition(3)
        tap(root(choose), "姓名：孙小飞")
        click(root(choose).findViewById(R.id.tv_action))
    }

    @Test
    fun job49_myGamesRecordsAndRanksThenCancelAnUnstartedOne() {
        // A second user, whose data gives one win and the summer game, is checked here on the
        // summary, records and ranks tabs.
        val main = Steps.start("13800150002")
        tab(main, 3)
        tap(main, "赛事比赛")
        val my = next(main, MyWorldActivity::class.java)
        show("j49-my-world", my)
        assertEquals("周小球", my.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("1", my.findViewById<TextView>(R.id.tv_win).text.toString())
        assertTrue(texts(my.window.decorView).contains("锦江社区世界杯·夏季赛"))
        tap(my, "比赛记录")
        show("j49-records", my)
        assertTrue(texts(my.window.decorView).contains("获得积分：3"))
        tap(my, "排名")
        show("j49-ranks", my)
        assertTrue(texts(my.window.decorView).contains("周大球"))

        // The unstarted free game is cancelled here. The pause after the OK click comes before
        // both the button text and the backend are checked. The backend list for student S15002
        // must then come back empty.
        tap(my, "未开始")
        tap(my, "高新社区世界杯·女子赛")
        val info = next(my, MyWorldInfoActivity::class.java)
        show("j49-info", info)
        click(info.findViewById(R.id.tv_action))
        click(root(dialog(info, "cancel")).findViewById(R.id.tv_ok))
        Ui.idle(1000)
        assertEquals("已取消", info.findViewById<TextView>(R.id.tv_action).text.toString())
        assertTrue(HttpManager.getMyWorldCupList("S15002", 1, 1, 1).blockingFirst().data!!.isEmpty())
    }

    @Test
    fun job50_refereeStartsAGameOfScannedPlayersThenEndsItWithTheScore() {
        // Camera permission is granted before the referee flow, because players are added through
        // scan.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = Steps.start("13800150001")
        tab(main, 3)
        tap(main, "裁判入口")
        val games = next(main, RefereeWorldListActivity::class.java)
        show("j50-games", games)
        tap(Steps.row(games.window.decorView, "锦江社区世界杯·夏季赛"), "开始比赛")
        val start = next(games, StartWorldActivity::class.java)
        click(start.findViewById(R.id.tv_action))
        // Starting with empty teams must be refused, beginning with the red team.
        assertEquals("红队人数不足", toast())
        click(start.findViewById(R.id.iv_add_red))
        // One player per side: red gets a student entry with isStudent 1, blue a non-student entry
        // with isStudent 0.
        scan(start, """{"id":S15001,"isStudent":1}""")
        click(start.findViewById(R.id.iv_add_blue))
        scan(start, """{"id":15102,"isStudent":0}""")
        show("j50-teams", start)
        click(start.findViewById(R.id.tv_action))
        click(root(dialog(start, "start")).findViewById(R.id.tv_ok))
        assertEquals("比赛开始", toast())
        assertEquals("结束比赛", start.findViewById<TextView>(R.id.tv_action).text.toString())

        // The referee list is opened again from the main screen. The row 进行中场次：1 stands for the
        // game just started.
        val again = next(main.also { tab(it, 3); tap(it, "裁判入口") }, RefereeWorldListActivity::class.java)
        tap(again, "进行中场次：1")
        val doing = next(again, WorldDoingActivity::class.java)
        show("j50-doing", doing)
        click(Ui.waitFor { doing.findViewById<android.view.View>(R.id.tv_start) })
        // Resuming the running game opens StartWorldActivity again, where tv_action now ends the
        // game through the finish dialog.
        val resume = next(doing, StartWorldActivity::class.java)
        click(resume.findViewById(R.id.tv_action))
        val finish = dialog<DialogFragment>(resume, "finish")
        // A score of 3 to 1 makes red, the scanned student, the winner.
        root(finish).findViewById<EditText>(R.id.et_red).setText("3")
        root(finish).findViewById<EditText>(R.id.et_blue).setText("1")
        show("j50-score", resume, finish)
        click(root(finish).findViewById(R.id.tv_ok))
        assertEquals("比赛已结束", toast())

        tap(main, "赛事比赛")
        val my = next(main, MyWorldActivity::class.java)
        show("j50-my-world", my)
        // With red winning, the win count for user 13800150001 must read 1, and no running-game
        // line may remain.
        assertEquals("1", my.findViewById<TextView>(R.id.tv_win).text.toString())
        assertFalse(texts(my.window.decorView).contains("进行中场次：1"))
    }
}
