/*
 * Runs the course flows from the home tab's store menu or the mine tab, using local helpers. roots
 * measures, lays out and draws the activity's decor view and an optional dialog's at 480×800 on
 * every call. seen collects their texts, and tap finds a shown text view with exactly that text
 * and clicks it or its nearest clickable ancestor, stopping at a list row. Because roots runs on
 * each look, lists rebound by a refresh or scroll are read fresh. tap and click idle before and
 * after the click, so work the previous step began ends before the next read.
 */
package com.garbenor.wepark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.course.CourseActivity
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.course.JoinCourseActivity
import com.garbenor.wepark.ui.course.JoinedCourseDetailActivity
import com.garbenor.wepark.ui.course.MyCourseActivity
import com.garbenor.wepark.ui.course.UnPayCourseDetailActivity
import com.garbenor.wepark.ui.course.WelfareActivity
import com.garbenor.wepark.ui.course.WelfareDetailActivity
import com.garbenor.wepark.ui.home.HomeFragment
import com.garbenor.wepark.ui.home.PayResultActivity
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

/** The course jobs, each from the app's start: browse, detail and map, enrol and pay, my courses, weekly benefits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class CourseJobsTest {

    private fun roots(a: FragmentActivity, d: DialogFragment?) =
        listOfNotNull(a.window.decorView, d?.requireDialog()?.window?.decorView).onEach {
            it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 480, 800)
            it.draw(canvas) // runs the scrolls a tab switch started
        }

    /**
     * Shared target for the draws in roots; nothing reads its pixels.
     */
    private val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))

    private fun seen(a: FragmentActivity, d: DialogFragment? = null) = roots(a, d).flatMap { texts(it) }

    /** Waits until the screen (or its dialog) shows the text. */
    private fun sees(a: FragmentActivity, text: String, d: DialogFragment? = null) =
        waitFor { seen(a, d).takeIf { t -> t.any { it.contains(text) } } }

    /**
     * Searches depth first for the first shown TextView whose whole text equals the target.
     * Partial matches do not count here, unlike in sees.
     */
    private fun find(v: View, text: String): View? = when (v) {
        is TextView -> v.takeIf { it.isShown && it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the text as a user does: its own handler, else its list row's. */
    private fun tap(a: FragmentActivity, text: String, d: DialogFragment? = null) {
        Ui.idle(1000) // a refresh the last step started ends first
        var v = roots(a, d).firstNotNullOfOrNull { find(it, text) } ?: throw AssertionError("no $text in ${seen(a, d)}")
        // Climbs to the first ancestor with a click listener, but stops at a RecyclerView's direct
        // child, so a course name inside a row ends up clicking the row.
        while (!v.hasOnClickListeners() && v.parent is View && v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        Ui.idle(1500) // lists refresh after the refresh layout's animation
    }

    private fun dialog(a: FragmentActivity, tag: String) = waitFor { a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment? }

    private fun click(root: View, id: Int) {
        Ui.idle(1000)
        root.findViewById<View>(id).performClick()
        Ui.idle(1500)
    }

    /** The home tab's store menu entry of type 1 (课程报名) opens the course list. */
    @Suppress("UNCHECKED_CAST")
    private fun courses(phone: String): CourseActivity {
        WeparkApplication.storeId = "" // a fresh start: the home tab takes the store nearest to the user
        val main = Ui.startMain(phone)
        val menu = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first().requireView().findViewById<RecyclerView>(R.id.rv_menu)
        // The menu data is a list of groups, each a list of Banners. Because the menu fills after
        // loading, the wait runs until some group has a type "1" entry.
        val groups = (menu.adapter as HFRecyclerAdapter<ArrayList<Banner>>).mData
        val group = waitFor { groups.indexOfFirst { g -> g.any { it.type == "1" } }.takeIf { it >= 0 } }
        // Laying out before taking each holder binds the outer row and then its inner flow grid.
        // Otherwise findViewHolderForAdapterPosition returns null.
        roots(main, null)
        val flow = menu.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<RecyclerView>(R.id.rv_flow)
        roots(main, null)
        flow.findViewHolderForAdapterPosition(groups[group].indexOfFirst { it.type == "1" })!!.itemView.performClick()
        return next(main, CourseActivity::class.java).also { sees(it, "已报名") }
    }

    /**
     * Goes through the confirm dialog, then the pay dialog's method (tv_wx or tv_coin), then its
     * pay button, in that order.
     */
    private fun pay(a: FragmentActivity, method: Int) {
        val confirm = dialog(a, "confirm")
        click(confirm.requireDialog().window!!.decorView, R.id.tv_action)
        val pay = dialog(a, "pay")
        show("course-pay-dialog", a, pay)
        click(pay.requireDialog().window!!.decorView, method)
        click(pay.requireDialog().window!!.decorView, R.id.tv_pay)
    }

    /**
     * Course names the backend holds for a student id, used to prove an enrolment took.
     */
    private fun courseNames(stuId: String) = HttpManager.queryStudentData(stuId).blockingFirst().data!!.courseList.map { it.courseName }

    @Test
    fun browseCoursesByStoreTypeAndSales() {
        val list = courses("13800100001")
        show("course-list", list)
        assertTrue(seen(list).containsAll(listOf("少儿游泳常规班", "少儿篮球周末畅练")))
        // Checking cb_shop opens the store choice. Picking the second store lists only its
        // courses, so the regular swim class disappears.
        list.findViewById<CompoundButton>(R.id.cb_shop).isChecked = true
        tap(list, "玩湃运动公园·高新店")
        sees(list, "少儿游泳暑期集训营")
        assertFalse(seen(list).contains("少儿游泳常规班"))
        list.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        tap(list, "羽毛球")
        waitFor { seen(list).takeIf { !it.contains("少儿游泳暑期集训营") } }
        show("course-list-store2-badminton", list)
        assertTrue(seen(list).contains("少儿羽毛球进阶班"))
        list.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        tap(list, "全部")
        // Two sales taps: the first must list the badminton class before the swim camp, and the
        // second the reverse. Only texts starting with 少儿 are compared.
        for (order in listOf(listOf("少儿羽毛球进阶班", "少儿游泳暑期集训营"), listOf("少儿游泳暑期集训营", "少儿羽毛球进阶班"))) {
            click(list.window.decorView, R.id.tv_sale) // sales: first descending, then ascending
            assertEquals(order, waitFor { seen(list).filter { it.startsWith("少儿") }.takeIf { it == order } })
        }
        show("course-list-by-sales", list)
        click(list.window.decorView, R.id.mtvybmcourse)
        next(list, MyCourseActivity::class.java)
    }

    @Test
    fun courseDetailShowsPricesMapChoiceAndEnrol() {
        val list = courses("13800100001")
        tap(list, "少儿游泳常规班")
        val detail = next(list, CourseDetailActivity::class.java)
        sees(detail, "会员价：¥880.0")
        show("course-detail", detail)
        assertTrue(seen(detail).containsAll(listOf("¥960.0", "玩湃币：960币", "每周三、周六、周日", "常规班")))
        click(detail.window.decorView, R.id.tv_address)
        val map = dialog(detail, "map")
        show("course-map-choice", detail, map)
        click(map.requireDialog().window!!.decorView, R.id.tv_gaode)
        val guide = shadowOf(detail).nextStartedActivity
        // The chosen map app is reached by package name, with the destination latitude in the
        // uri's dlat parameter.
        assertEquals("com.autonavi.minimap", guide.`package`)
        assertTrue(guide.data!!.getQueryParameter("dlat")!!.startsWith("30.656"))
        click(detail.window.decorView, R.id.tv_action)
        val join = next(detail, JoinCourseActivity::class.java)
        show("course-join", join)
        assertTrue(seen(join).containsAll(listOf("少儿游泳常规班", "12课时", "24课时")))
    }

    @Test
    fun enrolWithCouponLeavesAWeChatOrderUnpaidThenCoinsEnrolTheStudent() {
        val list = courses("13800100003")
        tap(list, "少儿篮球周末畅练")
        val detail = next(list, CourseDetailActivity::class.java)
        sees(detail, "¥600.0")
        click(detail.window.decorView, R.id.tv_action)
        val join = next(detail, JoinCourseActivity::class.java)
        click(join.window.decorView, R.id.tv_add_student)
        val stu = dialog(join, "stu")
        sees(join, "吴小舟", stu)
        show("course-join-students", join, stu)
        click(stu.requireDialog().window!!.decorView, R.id.tv_action) // the default student comes checked
        sees(join, "姓名：吴小舟")
        sees(join, "(1张可用)")
        click(join.window.decorView, R.id.tv_coupon)
        val coupon = dialog(join, "coupon")
        // The 满500减50 coupon on ¥600 gives 600 − 50 = ¥550, which is checked both on screen and as
        // the order's payPrice.
        tap(join, "课程满500减50", coupon)
        click(coupon.requireDialog().window!!.decorView, R.id.tv_action)
        sees(join, "¥550.0")
        click(join.window.decorView, R.id.tv_action)
        pay(join, R.id.tv_wx)
        // The first registered course with payStatus 1 is the order this payment left behind.
        val unpaid = waitFor { HttpManager.registeredCourses(null, null).blockingFirst().data!!.firstOrNull { it.payStatus == 1 } }
        assertEquals(550.0, unpaid.payPrice!!, 0.0)
        show("course-join-after-wechat", join)

        // The action is tapped again to run the pay dialogs a second time, now with coins, which
        // reaches the result screen.
        click(join.window.decorView, R.id.tv_action)
        pay(join, R.id.tv_coin)
        val result = next(join, PayResultActivity::class.java)
        sees(result, "报名成功，请及时预约运动营上课！")
        show("course-pay-result", result)
        assertTrue(courseNames("S10004").contains("少儿篮球周末畅练"))
    }

    @Test
    fun myCoursesPayThePendingOrderAndRenewTheJoinedCourse() {
        val list = courses("13800100004")
        click(list.window.decorView, R.id.mtvybmcourse)
        val mine = next(list, MyCourseActivity::class.java)
        sees(mine, "少儿游泳常规班（郑小川）")
        show("my-courses", mine)
        assertTrue(seen(mine).contains("少儿羽毛球进阶班（郑小川）"))
        mine.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        tap(mine, "游泳")
        waitFor { seen(mine).takeIf { !it.contains("少儿羽毛球进阶班（郑小川）") } }
        tap(mine, "少儿游泳常规班（郑小川）")
        val unpaid = next(mine, UnPayCourseDetailActivity::class.java)
        sees(unpaid, "郑小川")
        show("my-course-unpaid", unpaid)
        assertTrue(seen(unpaid).containsAll(listOf("¥960.0", "12课时", "立即支付")))
        click(unpaid.window.decorView, R.id.tv_action)
        val pay = dialog(unpaid, "pay")
        click(pay.requireDialog().window!!.decorView, R.id.tv_coin)
        click(pay.requireDialog().window!!.decorView, R.id.tv_pay)
        val paid = next(unpaid, PayResultActivity::class.java)
        sees(paid, "续课立减30元") // the coupon the paid lesson gives
        show("my-course-paid", paid)
        assertTrue(courseNames("S10005").contains("少儿游泳常规班"))

        // mine is still open under the result screen, so its filter is set back to 全部 to bring the
        // badminton row back.
        mine.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        tap(mine, "全部")
        tap(mine, "少儿羽毛球进阶班（郑小川）")
        val joined = next(mine, JoinedCourseDetailActivity::class.java)
        sees(joined, "续课")
        show("my-course-joined", joined)
        click(joined.window.decorView, R.id.tv_action)
        val renew = next(joined, JoinCourseActivity::class.java)
        sees(renew, "郑小川")
        click(renew.window.decorView, R.id.tv_action)
        pay(renew, R.id.tv_coin)
        val done = next(renew, PayResultActivity::class.java)
        sees(done, "续课成功！")
        show("course-renew-result", done)
        val c3 = HttpManager.queryStudentData("S10005").blockingFirst().data!!.courseList.first { it.courseName == "少儿羽毛球进阶班" }
        // After renewal, the backend holds 24 total hours for the badminton course.
        assertEquals(24, c3.totalNums)
    }

    @Test
    fun weeklyBenefitsFromTheMineTabOpenEnrolWithTheirCourseAndHours() {
        val main = Ui.startMain("13800100001")
        (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(3).performClick()
        Ui.idle(1000)
        click(main.window.decorView, R.id.iv_welfare)
        val welfare = next(main, WelfareActivity::class.java)
        sees(welfare, "少儿游泳常规班")
        show("welfare-discounts", welfare)
        assertTrue(seen(welfare).contains("¥1500"))
        tap(welfare, "赠送课时")
        sees(welfare, "额外赠送：2课时")
        show("welfare-extra-hours", welfare)
        tap(welfare, "限时折扣")
        tap(welfare, "少儿游泳常规班")
        val detail = next(welfare, WelfareDetailActivity::class.java)
        sees(detail, "¥1500.0")
        show("welfare-detail", detail)
        click(detail.window.decorView, R.id.tv_action)
        val join = next(detail, JoinCourseActivity::class.java)
        // The benefit preselects lesson-count option 1, and that option must be the 24-hour one.
        assertEquals(1, join.lessonCountAdapter.checked)
        assertEquals(24, join.course.list[join.lessonCountAdapter.checked].classHours)
        show("welfare-join", join)
    }

    @Test
    fun payingWithNoStudentChosenIsRefused() {
        val list = courses("13800100002")
        tap(list, "少儿篮球周末畅练")
        val detail = next(list, CourseDetailActivity::class.java)
        sees(detail, "¥600.0")
        click(detail.window.decorView, R.id.tv_action)
        val join = next(detail, JoinCourseActivity::class.java)
        ShadowToast.reset()
        // No student is chosen, so the action is refused before any pay dialog opens.
        click(join.window.decorView, R.id.tv_action)
        assertEquals("请选择运动营成员", ShadowToast.getTextOfLatestToast())
        show("course-join-no-student", join)
    }
}
