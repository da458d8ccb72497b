/*
 * Drives two competition flows through real activities under Robolectric, starting from a
 * signed-in app start and ending with a check of the data HttpManager returns. Each step clicks a
 * view on the current activity or dialog, then takes the next started activity with next or the
 * dialog fragment with a given tag, so the calls must follow the order a user would take. Named
 * show calls mark each stage, and the final assertions re-read the server data so that they test
 * the stored result as well as the screen.
 */
package com.garbenor.wepark

import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.garbenor.wepark.Steps.click
import com.garbenor.wepark.Steps.dialog
import com.garbenor.wepark.Steps.root
import com.garbenor.wepark.Steps.tab
import com.garbenor.wepark.Steps.tap
import com.garbenor.wepark.Steps.toast
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.home.JoinMatchActivity
import com.garbenor.wepark.ui.home.MatchActivity
import com.garbenor.wepark.ui.home.MatchDetailActivity
import com.garbenor.wepark.ui.home.MyMatchActivity
import com.garbenor.wepark.ui.home.MyMatchDetailActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The competition jobs from the app's start: join one paying in course hours, my competitions and a cancel. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class EventTest {

    @Test
    fun job46_searchACompetitionJoinItWithAStudentAndPayInCourseHours() {
        // Each test starts with its own phone number.
        val main = Steps.start("13800150001")
        Steps.storeMenu(main, "赛事活动")
        val list = next(main, MatchActivity::class.java)
        show("j46-list", list)
        list.findViewById<EditText>(R.id.et_search).setText("接力")
        click(list.findViewById(R.id.tv_search))
        // The result list is only read after the pull, once the keyword search has been applied.
        Steps.pull(list.window.decorView)
        // The badminton competition lacks the keyword, so its absence shows the search filtered
        // the list.
        assertFalse(texts(list.window.decorView).contains("亲子羽毛球趣味赛"))
        tap(list, "少儿游泳接力赛")
        val detail = next(list, MatchDetailActivity::class.java)
        show("j46-detail", detail)
        // The competition's stores are shown as one comma-joined text, so the assertion needs that
        // exact joined string.
        assertTrue(texts(detail.window.decorView).contains("玩湃运动公园·锦江店,玩湃运动公园·高新店"))
        click(detail.findViewById(R.id.tv_action))
        val join = next(detail, JoinMatchActivity::class.java)
        click(join.findViewById(R.id.tv_add_student))
        val choose = dialog<DialogFragment>(join, "stu")
        show("j46-choose", join, choose)
        // A student is chosen in the "stu" dialog before the join page's own action is used.
        click(root(choose).findViewById(R.id.tv_action))
        click(join.findViewById(R.id.tv_action))
        // The "confirm" dialog must be accepted before the "pay" dialog exists.
        click(root(dialog(join, "confirm")).findViewById(R.id.tv_action))
        val pay = dialog<DialogFragment>(join, "pay")
        show("j46-pay", join, pay)
        // Course-hours payment is selected before paying, which leads to the "coursePay" dialog
        // rather than another payment.
        click(root(pay).findViewById(R.id.tv_course))
        click(root(pay).findViewById(R.id.tv_pay))
        val hours = dialog<DialogFragment>(join, "coursePay")
        show("j46-hours", join, hours)
        // prefix = true matches the row whose text begins with this course name, because the row
        // shows more text after it.
        tap(root(hours), "孙小跑·少儿游泳常规班", prefix = true)
        click(root(hours).findViewById(R.id.tv_pay))
        val result = next(join, PayResultActivity::class.java)
        show("j46-paid", result)
        assertTrue(texts(result.window.decorView).contains("报名成功，请注意活动开始时间！"))
        // The course count is read back through HttpManager for id 15001, so the assertion checks
        // stored data rather than the screen.
        assertEquals(26, HttpManager.paymentCompetitionCourseList("15001").blockingFirst().data!![0].courseNum)
        tap(result, "查看报名")
        val mine = next(result, MyMatchActivity::class.java)
        show("j46-mine", mine)
        assertTrue(texts(mine.window.decorView).contains("少儿游泳接力赛"))
    }

    @Test
    fun job47_myCompetitionsByStateAndCancelOne() {
        val main = Steps.start("13800150002")
        // Tab index 3 holds the entry for joined activities.
        tab(main, 3)
        tap(main, "已报名活动")
        val mine = next(main, MyMatchActivity::class.java)
        show("j47-all", mine)
        assertTrue(texts(mine.window.decorView).containsAll(listOf("少儿游泳接力赛", "亲子羽毛球趣味赛")))
        tap(mine, "少儿游泳接力赛")
        val detail = next(mine, MyMatchDetailActivity::class.java)
        show("j47-detail", detail)
        assertTrue(texts(detail.window.decorView).contains("姓名：周小球"))
        tap(detail, "取消")
        // The cancel takes effect only after tv_ok in the "cancel" dialog is clicked.
        click(root(dialog(detail, "cancel")).findViewById(R.id.tv_ok))
        assertEquals("取消成功", toast())
        show("j47-cancelled", detail)
        // The list queried with arguments 4 and 1 must then contain only the competition just
        // cancelled.
        val cancelled = HttpManager.queryMyCompetitionList(4, 1).blockingFirst().data!!
        assertEquals(listOf("少儿游泳接力赛"), cancelled.map { it.name })
    }
}
