/*
 * Drives the app's sports-camp screens end to end under Robolectric: every test starts the main
 * screen with a phone number, through camp or Ui.startMain, then taps views and checks the text
 * that is shown. The helpers share the lateinit main activity. camp sets it, and tab, seen and
 * saturday read it, so one of those two calls must come first. Text checks go through all, which
 * walks a view tree and collects non-blank TextView texts. seen and dialog hand waitFor lambdas
 * that yield null until their target exists, and row lays a RecyclerView out so its rows can be
 * tapped.
 */
package com.garbenor.wepark

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.dialog.GetMyCourseDialog
import com.garbenor.wepark.dialog.UndistributedClassHourialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.course.*
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.VideoDetailActivity
import com.garbenor.wepark.ui.home.VideoHomeActivity
import com.garbenor.wepark.ui.home.VideoListActivity
import com.garbenor.wepark.ui.home.adapter.ShopMenuAdapter
import cn.sinata.xldutils.activity.ImagePagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import xyz.doikki.videoplayer.player.VideoView

/** The sports-camp tab's jobs, each from the main screen's 我的运动营 tab or home store menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class CampTest {

    /**
     * Reading this before camp or an assignment throws UninitializedPropertyAccessException, so
     * every helper that reads main depends on that order.
     */
    private lateinit var main: MainActivity
    /**
     * The getter searches the fragment list again on each read, so it still reaches the tab after
     * other screens were opened. first() throws NoSuchElementException if no CourseFragment is
     * attached.
     */
    private val tab get() = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().first()

    /** Logs in, opens the 我的运动营 tab and waits for the student's name. */
    private fun camp(phone: String, student: String): CourseFragment {
        main = Ui.startMain(phone)
        (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        seen(main, student)
        return tab
    }

    /** The texts of the shown text views, scrolled into sight or not. */
    private fun all(v: View): List<String> = when {
        // isShown is false if this view or any ancestor is not visible, so a whole hidden subtree
        // adds nothing, while views merely scrolled out of sight still count.
        !v.isShown -> emptyList()
        // Depth-first in child index order, so the list follows layout order;
        // switchStudentSetDefaultAndDelete compares indexOf positions and relies on this.
        v is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
        // Buttons are TextView subclasses, so their labels are collected too; texts that are empty
        // or only whitespace are skipped.
        v is android.widget.TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * The decor view covers the activity window only; a dialog has its own window, which is why
     * seen takes the dialog separately.
     */
    private fun all(a: Activity) = all(a.window.decorView)

    /**
     * When dialog or its Dialog is still null, only the activity window is searched. The match is
     * by substring, so "总课时数 6" is found inside a longer label, and the first matching string is
     * returned.
     */
    private fun seen(a: FragmentActivity, text: String, dialog: DialogFragment? = null) = waitFor {
        val views = listOfNotNull(a.window.decorView, dialog?.dialog?.window?.decorView)
        views.flatMap { all(it) }.firstOrNull { it.contains(text) }
    }

    /** Taps the view and waits for the toast. */
    private fun toast(v: View, text: String) {
        // Clearing recorded toasts first keeps an earlier toast with the same text from satisfying
        // the wait.
        ShadowToast.reset()
        v.performClick()
        // takeIf turns false into null, so the lambda has a value only once the toast is recorded.
        waitFor { ShadowToast.showedToast(text).takeIf { it } }
    }

    private fun row(rv: RecyclerView, pos: Int): View {
        // The width of 480 px equals w480dp at mdpi, where 1 dp is 1 px. An AT_MOST height of 4000
        // lets far rows get bound, since findViewHolderForAdapterPosition returns null for
        // positions without a bound holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return waitFor { rv.findViewHolderForAdapterPosition(pos)?.itemView }
    }

    private fun view(a: Activity, id: Int, pos: Int, child: Int): View = row(a.findViewById(id), pos).findViewById(child)

    /** Taps this week's Saturday in the date strip (never before today) and waits for its classes. */
    private fun saturday(f: CourseFragment, expect: String) {
        // Among the attached WeekFragments, the one with the smallest startTime is taken; !!
        // throws if there is none.
        val week = f.childFragmentManager.fragments.filterIsInstance<WeekFragment>().minByOrNull { it.startTime }!!
        // Adapter position 6 of rv_week is the day tapped as Saturday.
        row(week.requireView().findViewById(R.id.rv_week), 6).performClick()
        seen(main, expect)
    }

    /**
     * fm is a lambda so the fragment list is read afresh on each attempt. filterIsInstance matches
     * subclasses, so passing DialogFragment finds whichever dialog fragment is first.
     */
    private fun <D : DialogFragment> dialog(fm: () -> List<*>, type: Class<D>): D = waitFor { fm().filterIsInstance(type).firstOrNull() }

    @Test
    fun dashboardShowsStudentCoursesWeekAndGivesOutClassHours() {
        val f = camp("13800110001", "李小跑")
        saturday(f, "09:00-10:30")
        show("camp-dashboard", main)
        // containsAll compares whole strings, unlike seen's substring match, so these must equal
        // complete labels.
        assertTrue(all(main).containsAll(listOf("少儿篮球周末畅练", "少儿游泳常规班", "练习之星", "请假")))
        f.requireView().findViewById<View>(R.id.tv_class_hour).performClick()
        // This dialog lives in the tab's child fragment manager, not the activity's.
        val d = dialog({ f.childFragmentManager.fragments }, UndistributedClassHourialog::class.java)
        seen(main, "未分配课时数：6", d)
        show("camp-class-hours", main, d)
        // The action in the dialog hands out the hours; the next wait checks that the tab's total
        // then reads 6.
        d.requireDialog().findViewById<View>(R.id.tv_action).performClick()
        seen(main, "总课时数 6")
        f.requireView().findViewById<View>(R.id.tv_continue).performClick()
        next(main, CurriculumPurchaseActivity::class.java)
    }

    @Test
    fun leaveFromAClassThenBookItAgain() {
        val f = camp("13800110001", "李小跑")
        saturday(f, "09:00-10:30")
        // The first schedule row's btn_cancel reads 请假 here, which the last line of the test
        // checks again after re-booking.
        view(main, R.id.rv_course_schedule, 0, R.id.btn_cancel).performClick()
        val tip = dialog({ f.childFragmentManager.fragments }, DialogFragment::class.java)
        seen(main, "确认请假？", tip)
        tip.requireDialog().findViewById<View>(R.id.tv_ok).performClick()
        seen(main, "已请假")
        show("camp-on-leave", main)
        // After the leave, the same button leads to booking the class again instead of opening a
        // dialog.
        view(main, R.id.rv_course_schedule, 0, R.id.btn_cancel).performClick()
        val book = next(main, UndistributedAppointmentActivity::class.java)
        show("camp-book-again", book)
        toast(book.findViewById(R.id.tv_action), "预约成功")
        // The schedule refreshes asynchronously; this waits until the first entry's type is 1
        // before the label is read.
        waitFor { (f.scheduleList.firstOrNull()?.type == 1).takeIf { it } }
        assertEquals("请假", (view(main, R.id.rv_course_schedule, 0, R.id.btn_cancel) as android.widget.TextView).text)
    }

    @Test
    fun switchStudentSetDefaultAndDelete() {
        val f = camp("13800110003", "吴二二")
        f.requireView().findViewById<View>(R.id.tv_switch).performClick()
        var sw = next(main, SwitchStudentActivity::class.java)
        seen(sw, "吴六六")
        toast(view(sw, R.id.rv_student, 1, R.id.tv_set_default), "设置成功")
        // A long click on row 2's edit icon brings up the delete confirmation, found in sw's own
        // fragment manager.
        view(sw, R.id.rv_student, 2, R.id.iv_edit).performLongClick()
        val tip = dialog({ sw.supportFragmentManager.fragments }, DialogFragment::class.java)
        tip.requireDialog().findViewById<View>(R.id.tv_ok).performClick()
        waitFor { (!all(sw).any { it.contains("吴六六") }).takeIf { it } }
        row(sw.findViewById(R.id.rv_student), 0).performClick()
        show("camp-switch", sw)
        toast(sw.findViewById(R.id.tv_action), "切换成功")
        // receiveResult hands sw's result intent to main's onActivityResult, as if sw had returned
        // to it.
        shadowOf(main).receiveResult(sw.intent, Activity.RESULT_OK, shadowOf(sw).resultIntent)
        seen(main, "吴三三")
        show("camp-switched", main)
        f.requireView().findViewById<View>(R.id.tv_switch).performClick()
        sw = next(main, SwitchStudentActivity::class.java)
        seen(sw, "吴三三")
        val t = all(sw)
        // The 默认 label must come before the remaining former student's entry in layout order, and
        // the deleted name must be gone.
        assertTrue(t.indexOf("默认") < t.indexOfFirst { it.contains("吴二二") } && t.none { it.contains("吴六六") })
    }

    @Test
    fun courseRecordsFilteredByType() {
        val f = camp("13800110001", "李小跑")
        f.requireView().findViewById<View>(R.id.tv_detail).performClick()
        val d = next(main, MyCourseDetailActivity::class.java)
        seen(d, "上课扣除")
        d.findViewById<View>(R.id.tv_filter).performClick()
        // The filter opens a PopupWindow rather than a dialog, so it is reached through the
        // application shadow's latest popup.
        shadowOf(d.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_add).performClick()
        // Waits until records of the deduction type disappear after filtering to additions.
        waitFor { (!all(d).any { it.contains("上课扣除") }).takeIf { it } }
        show("camp-course-records", d)
        assertTrue(all(d).containsAll(listOf("少儿篮球周末畅练", "增加")))
    }

    @Test
    fun bookingRecordsWithSignInCodeAndPracticeLink() {
        val f = camp("13800110001", "李小跑")
        f.requireView().findViewById<View>(R.id.tv_record).performClick()
        val r = next(main, ReserveRecordActivity::class.java)
        seen(r, "已请假")
        show("camp-bookings", r)
        assertTrue(all(r).containsAll(listOf("待上课", "已完成", "当前运动营成员：李小跑")))
        val rv = r.findViewById<RecyclerView>(R.id.rv_list)
        // The same tv_sign id does different things by row: row 0 opens a QR dialog, and row 1
        // opens the practice list.
        row(rv, 0).findViewById<View>(R.id.tv_sign).performClick()
        val qr = dialog({ r.supportFragmentManager.fragments }, DialogFragment::class.java)
        show("camp-booking-qr", r, qr)
        row(rv, 1).findViewById<View>(R.id.tv_sign).performClick()
        next(r, PracticeListActivity::class.java)
    }

    @Test
    fun testReportShowsBodyDataAndOpensImages() {
        val f = camp("13800110001", "李小跑")
        f.requireView().findViewById<View>(R.id.tv_more_report).performClick()
        val r = next(main, ReportActivity::class.java)
        seen(r, "15.4偏瘦")
        show("camp-report", r)
        assertTrue(all(r).containsAll(listOf("125cm", "24kg")))
        r.findViewById<View>(R.id.iv_report_2).performClick()
        // nextStartedActivity returns the recorded intent without launching it, so only its class
        // and its three "url" extras are checked.
        val pager = shadowOf(r).nextStartedActivity
        assertEquals(ImagePagerActivity::class.java.name, pager.component!!.className)
        assertEquals(3, pager.getStringArrayListExtra("url")!!.size)
    }

    @Test
    fun evaluationsOfTheStudent() {
        val f = camp("13800110001", "李小跑")
        f.requireView().findViewById<View>(R.id.tv_evaluation).performClick()
        val e = next(main, EvaluationActivity::class.java)
        seen(e, "本周出勤全勤，动作规范。")
        show("camp-evaluations", e)
    }

    @Test
    fun medalWallAndAMedalsAction() {
        val f = camp("13800110001", "李小跑")
        row(f.requireView().findViewById(R.id.rv_badge), 0).performClick()
        val m = next(main, MedalActivity::class.java)
        seen(m, "课程达人")
        show("camp-medals", m)
        view(m, R.id.rv_list, 0, R.id.tvAction).performClick()
        next(m, PracticeListActivity::class.java)
    }

    @Test
    fun practiceVideoWatchedToTheEndIsStudied() {
        val f = camp("13800110001", "李小跑")
        f.requireView().findViewById<View>(R.id.tv_reward).performClick()
        val p = next(main, PracticeListActivity::class.java)
        seen(p, "运球基本功")
        show("camp-practice", p)
        row(p.findViewById(R.id.rv_video), 0).performClick()
        val v = next(p, VideoDetailActivity::class.java)
        seen(v, "未学习")
        // Calling the callback directly stands in for playing the video to its end.
        v.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED)
        seen(v, "已学习")
        show("camp-practice-done", v)
        f.requireView().findViewById<View>(R.id.tv_reward).performClick()
        // Opening the list again from the tab checks that the studied state is kept.
        seen(next(main, PracticeListActivity::class.java), "已学习")
    }

    @Test
    fun rewardVideoFromTheStoreMenuCreditsPointsOnce() {
        main = Ui.startMain("13800110001")
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu)
        // takeIf maps a count of 0 to null, so the wait lasts until the menu has items.
        waitFor { menu.adapter?.itemCount?.takeIf { it > 0 } }
        // Only called for its measure and layout, so the menu's row views exist for the scan
        // below.
        row(menu, 0)
        // Each laid-out menu row holds an rv_flow grid; first throws if no grid's ShopMenuAdapter
        // data has the reward item.
        val grid = (0 until menu.childCount).map { menu.getChildAt(it).findViewById<RecyclerView>(R.id.rv_flow) }
            .first { (it.adapter as? ShopMenuAdapter)?.mData?.any { b -> b.title == "看视频得奖励" } == true }
        // The adapter position is the item's index in that grid's mData.
        row(grid, (grid.adapter as ShopMenuAdapter).mData.indexOfFirst { it.title == "看视频得奖励" }).performClick()
        val home = next(main, VideoHomeActivity::class.java)
        seen(home, "家庭跳绳游戏")
        show("camp-videos", home)
        view(home, R.id.rv_video, 0, R.id.tv_more).performClick()
        val list = next(home, VideoListActivity::class.java)
        seen(list, "可获积分：30积分")
        row(list.findViewById(R.id.rv_video), 0).performClick()
        val v = next(list, VideoDetailActivity::class.java)
        seen(v, "未学习")
        // blockingFirst waits for the first emission, so the points are read straight from the API
        // before the reward.
        val before = HttpManager.indexOfAppUser().blockingFirst().data!!.userIntegral
        ShadowToast.reset()
        v.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED)
        waitFor { ShadowToast.showedToast("奖励领取成功").takeIf { it } }
        show("camp-video-reward", v)
        // A second completion must not credit again; the sum below allows exactly one 30-point
        // award, as the list advertised.
        v.onPlayStateChanged(VideoView.STATE_PLAYBACK_COMPLETED)
        assertEquals(before + 30, HttpManager.indexOfAppUser().blockingFirst().data!!.userIntegral)
        // Claiming directly afterwards returns the already-claimed message.
        assertEquals("奖励已领取", HttpManager.receiveAward("11003").blockingFirst().msg)
    }

    /** 报名 on another course's class: pick the days and tap 支付 for the dialog that offers the student's courses. */
    private fun trialDialog(days: Int): Pair<ExperienceCourseActivity, DialogFragment> {
        // A different account, whose Saturday has a second class at row 1 that leads to trial
        // booking.
        val f = camp("13800110002", "周一一")
        saturday(f, "14:00-15:30")
        view(main, R.id.rv_course_schedule, 1, R.id.btn_cancel).performClick()
        val e = next(main, ExperienceCourseActivity::class.java)
        seen(e, "每周六")
        // Taps rows 0 to days-1 of rv_class_hour, one per chosen day.
        repeat(days) { row(e.findViewById(R.id.rv_class_hour), it).performClick() }
        show("camp-trial-$days", e)
        e.findViewById<View>(R.id.tv_pay).performClick()
        val d = dialog({ e.supportFragmentManager.fragments }, DialogFragment::class.java)
        seen(e, "周一一·少儿游泳常规班", d)
        return e to d
    }

    /** Pays with a course's hours: PayResultActivity 15; the booking shows. */
    private fun trial(days: Int): PayResultActivity {
        val (e, d) = trialDialog(days)
        // Cleared before paying, so the 课时不足 check in the refused test sees only toasts from this
        // payment.
        ShadowToast.reset()
        d.requireDialog().findViewById<View>(R.id.tv_action).performClick()
        return next(e, PayResultActivity::class.java)
    }

    @Test
    fun trialClassPaidWithCourseHours() {
        // One day is within the course's hours; trialClassWithTooFewHoursIsRefused uses two days
        // to exceed them.
        val r = trial(1)
        seen(r, "支付成功")
        show("camp-trial-paid", r)
        tab.requireView().findViewById<View>(R.id.tv_record).performClick()
        seen(next(main, ReserveRecordActivity::class.java), "少儿篮球周末畅练")
    }

    @Test
    fun theCourseChoiceComesBackAfterTheScreenIsRebuilt() {
        val (e, _) = trialDialog(1)
        // recreate builds a new activity instance; the old reference e no longer shows the screen.
        e.recreate()
        val again = waitFor {
            // Identity comparison picks the resumed ExperienceCourseActivity that is not the old
            // instance.
            ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .filterIsInstance<ExperienceCourseActivity>().firstOrNull { it !== e }
        }
        // The course dialog must be restored in the new activity's fragment manager with the same
        // course text.
        seen(again, "周一一·少儿游泳常规班", dialog({ again.supportFragmentManager.fragments }, GetMyCourseDialog::class.java))
    }

    @Test
    fun trialClassWithTooFewHoursIsRefused() {
        val r = trial(2)
        assertTrue(ShadowToast.showedToast("课时不足"))
        seen(r, "支付失败")
        show("camp-trial-refused", r)
        // contains on the list compares whole strings, so no label may read exactly 支付成功.
        assertFalse(all(r).contains("支付成功"))
    }
}
