/*
 * Books and pays venue slots and manages bookings under Robolectric. Each test starts from the
 * booking store-menu entry through field. until advances the main looper 100 ms per check, and the
 * helpers built on it wait for a bound RecyclerView row or for a tagged DialogFragment. detail
 * opens the first listed venue and picks a day in the calendar dialog. Coin balances are read from
 * HttpManager.indexOfAppUser before and after each payment, so each test checks exactly what was
 * charged or refunded.
 */
package com.garbenor.wepark

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import android.os.Looper
import java.time.Duration
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.course.MyReservationActivity
import com.garbenor.wepark.ui.home.FieldActivity
import com.garbenor.wepark.ui.home.MyPlaceActivity
import com.garbenor.wepark.ui.home.MyPlaceFragment
import com.garbenor.wepark.ui.home.PlaceDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Find a venue, book slots and pay them, manage my bookings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class VenueJobsTest {

    private fun coins() = HttpManager.indexOfAppUser().blockingFirst().data!!.wpCoin

    /** A fresh start of the app: no store chosen yet (the home tab loads its store and menu only then). */
    /** waitFor, with the clock moving (delayed refreshes, image loads, layout). */
    private fun <T> until(get: () -> T?): T = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); get() }

    /**
     * Null until the position has been laid out, so until moves the clock until the row is bound.
     */
    private fun row(rv: RecyclerView, i: Int): View = until { rv.findViewHolderForAdapterPosition(i)?.itemView }

    /**
     * The view type comes from the call site, as in view<TextView>, so lookups need no cast.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * fm must be the manager that holds the dialog: the activity's for detail screens, and a
     * fragment's childFragmentManager for dialogs opened from list rows.
     */
    private fun dialog(fm: FragmentManager, tag: String) = until { fm.findFragmentByTag(tag) as DialogFragment? }

    private fun field(phone: String): FieldActivity {
        val main = Ui.startMain(phone)
        Steps.storeMenu(main, "预约场地")
        return next(main, FieldActivity::class.java)
    }

    /** Opens the venue from the list and picks the day with the calendar (days beyond the week strip too). */
    private fun detail(field: FieldActivity, day: Calendar): PlaceDetailActivity {
        // Row 0 is the first venue left by any filter applied before, so filtering decides which
        // venue gets booked.
        row(field.view(R.id.rv_course), 0).performClick()
        val detail = next(field, PlaceDetailActivity::class.java)
        detail.view<View>(R.id.tv_calendar).performClick()
        val calendar = dialog(detail.supportFragmentManager, "calendar").requireView()
        // The calendar library counts months from 1, while java.util.Calendar counts from 0, hence
        // MONTH + 1: a java month of 0 becomes 1. Day cells are matched by a tag equal to this
        // value.
        val target = com.haibin.calendarview.Calendar(day[Calendar.YEAR], day[Calendar.MONTH] + 1, day[Calendar.DAY_OF_MONTH])
        // Depth-first search, starting with the view itself, that returns the first view for which
        // match holds, or null if none does.
        fun find(v: View, match: (View) -> Boolean): View? = if (match(v)) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }
        (find(calendar) { it.tag == target } ?: find(calendar) { (it as? TextView)?.text == "›" }!!.let { it.performClick(); find(calendar) { v -> v.tag == target } })!!.performClick()
        // The slots of the chosen day load after the click and must be in place before any slot
        // row is tapped.
        idle(800)
        return detail
    }

    @Test
    fun findAVenueByTypeBookTwoSlotsOfAFurtherDayWithACouponAndPayByCoin() {
        val field = field("13800090001")
        until { texts(field.window.decorView).takeIf { "锦江羽毛球A场" in it } }
        field.view<CompoundButton>(R.id.cb_type).isChecked = true
        idle(300)
        // Filter row 1 keeps the basketball court and drops the badminton court, which the
        // assertion below checks. Row 0 in detail is therefore the basketball court.
        row(field.view(R.id.rv_filter), 1).performClick()
        idle(800)
        val list = texts(field.window.decorView)
        show("venue-list-basketball", field)
        assertTrue("锦江1号篮球场" in list && "锦江羽毛球A场" !in list)

        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        val detail = detail(field, day)
        detail.view<EditText>(R.id.et_name).setText("订场小李")
        detail.view<EditText>(R.id.et_phone).setText("13800090001")
        // Two slots are chosen, and the price line then reads ¥60.00/60币.
        row(detail.view(R.id.rv_time), 0).performClick()
        row(detail.view(R.id.rv_time), 1).performClick()
        idle(800)
        assertEquals("¥60.00/60币", detail.view<TextView>(R.id.tv_price).text.toString())
        detail.view<View>(R.id.tv_coupon).performClick()
        val coupon = dialog(detail.supportFragmentManager, "coupon")
        row(coupon.requireView().findViewById(R.id.rv_coupon), 0).performClick()
        coupon.requireView().findViewById<View>(R.id.tv_action).performClick()
        idle(300)
        // The first coupon takes 10 yuan off, so ¥60.00 becomes ¥50.00. The coin price stays 60,
        // which is why 60 coins are charged below.
        assertEquals("-10元", detail.view<TextView>(R.id.tv_coupon).text.toString())
        assertEquals("¥50.00/60币", detail.view<TextView>(R.id.tv_price).text.toString())
        show("venue-detail-chosen", detail)

        val before = coins()
        detail.view<View>(R.id.tv_action).performClick()
        // The action first shows a plain AlertDialog list, and its item 0 leads to the dialog
        // fragment tagged "pay".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pay = dialog(detail.supportFragmentManager, "pay")
        show("venue-pay", detail, pay)
        pay.requireView().findViewById<View>(R.id.tv_coin).performClick()
        pay.requireView().findViewById<View>(R.id.tv_pay).performClick()
        val booking = next(detail, MyReservationActivity::class.java)
        until { texts(booking.window.decorView).takeIf { "锦江1号篮球场" in it } }
        show("venue-booking", booking)
        assertTrue(texts(booking.window.decorView).containsAll(listOf("待核销", "60币", "订场小李")))
        // Paying by coin ignores the coupon, so the balance drops by the full 60.
        assertEquals(before - 60, coins())

        // Reopening the same venue on the same day must show the two slots just booked as no
        // longer selectable (0), with the third still open (1).
        val again = detail(field, day)
        show("venue-detail-taken", again)
        assertEquals(listOf(0, 0, 1), again.timeList.take(3).map { it.selectable })
    }

    @Test
    fun myBookingsPayPendingOnesByCoinFromTheListAndFromTheDetailAndCancelAPaidOne() {
        val field = field("13800090002")
        field.view<View>(R.id.tv_record).performClick()
        val mine = next(field, MyPlaceActivity::class.java)
        // The all-bookings page is found by its type argument of −1 rather than by pager position,
        // and its list field is read directly in the waits below.
        val all = mine.supportFragmentManager.fragments.filterIsInstance<MyPlaceFragment>().first { it.requireArguments().getInt("type") == -1 }
        until { all.list.size.takeIf { it == 3 } }
        show("bookings-all", mine)
        assertTrue(texts(mine.window.decorView).containsAll(listOf("锦江羽毛球A场", "待支付", "锦江1号篮球场", "待核销")))

        val before = coins()
        val rv = all.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // Rows with status 0 are the unpaid ones, and this one is paid from its own tv_pay through
        // the fragment's child "pay" dialog. The wait below checks that booking 9001 turns to
        // status 1.
        row(rv, all.list.indexOfFirst { it.status == 0 }).findViewById<View>(R.id.tv_pay).performClick()
        val pay = dialog(all.childFragmentManager, "pay")
        pay.requireView().findViewById<View>(R.id.tv_coin).performClick()
        pay.requireView().findViewById<View>(R.id.tv_pay).performClick()
        until { all.list.takeIf { l -> l.first { it.id == "9001" }.status == 1 } }
        // That booking cost 40 coins.
        assertEquals(before - 40, coins())

        // Booking 9003, the other unpaid one, is paid from its detail screen instead of from the
        // list.
        row(rv, all.list.indexOfFirst { it.id == "9003" }).performClick()
        val pending = next(mine, MyReservationActivity::class.java)
        until { texts(pending.window.decorView).takeIf { "待支付" in it } }
        pending.view<View>(R.id.tv_pay).performClick()
        val payPending = dialog(pending.supportFragmentManager, "pay")
        payPending.requireView().findViewById<View>(R.id.tv_coin).performClick()
        payPending.requireView().findViewById<View>(R.id.tv_pay).performClick()
        // The all-bookings list must itself refresh to three paid bookings after a payment made on
        // another activity.
        until { all.list.takeIf { l -> l.size == 3 && l.all { it.status == 1 } } }
        assertTrue(pending.isFinishing)
        // 40 for the first booking plus 20 for this one leaves the balance 60 below where it
        // started.
        assertEquals(before - 60, coins())
        show("bookings-paid", mine)

        row(rv, all.list.indexOfFirst { it.name == "锦江1号篮球场" }).performClick()
        val booking = next(mine, MyReservationActivity::class.java)
        // The paid basketball booking's detail shows its 30-coin price and a countdown line to
        // entry time.
        until { texts(booking.window.decorView).takeIf { "30币" in it } }
        show("booking-detail", booking)
        assertTrue(texts(booking.window.decorView).any { it.startsWith("距可入场时间：") })
        booking.view<View>(R.id.tv_cancel).performClick()
        dialog(booking.supportFragmentManager, "cancel").requireView().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("取消成功", until { ShadowToast.getTextOfLatestToast() })
        assertTrue(booking.isFinishing)
        // Cancelling refunds this booking's 30 coins, so the net change goes from −60 to −30.
        assertEquals(before - 30, coins())

        // Page 4 of the pager holds the fragment whose type argument is 5, where the cancelled
        // booking must now be listed.
        mine.view<ViewPager>(R.id.view_pager).currentItem = 4
        val cancelled = mine.supportFragmentManager.fragments.filterIsInstance<MyPlaceFragment>().first { it.requireArguments().getInt("type") == 5 }
        until { cancelled.list.firstOrNull { it.name == "锦江1号篮球场" } }
        show("bookings-cancelled", mine)
    }

    @Test
    fun bookingWithNoSlotIsRefusedAndACoinShortfallOnASmartVenueOffersBuyingCoins() {
        val field = field("13800090003")
        field.view<CompoundButton>(R.id.cb_type).isChecked = true
        idle(300)
        // Filter row 4 narrows the list, so row 0 in detail is the venue this test books on.
        row(field.view(R.id.rv_filter), 4).performClick()
        idle(800)
        val detail = detail(field, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) })
        detail.view<EditText>(R.id.et_name).setText("订场小吴")
        detail.view<EditText>(R.id.et_phone).setText("13800090003")
        // The toast record is reset so only the refusal raised by this click can pass the check.
        ShadowToast.reset()
        detail.view<View>(R.id.tv_action).performClick()
        assertEquals("至少选择一个时间段", until { ShadowToast.getTextOfLatestToast() })
        show("venue-no-slot", detail)

        row(detail.view(R.id.rv_time), 0).performClick()
        idle(300)
        detail.view<View>(R.id.tv_action).performClick()
        // With one slot chosen, the account's coins fall short. The app then shows a plain
        // AlertDialog rather than a dialog fragment, so it is read through ShadowAlertDialog.
        val shortfall = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertEquals("去购买攀币", shortfall.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
        // The dialog's message is only printed, not asserted.
        println("== venue-coin-shortfall (dialog): " + shadowOf(shortfall).message)
        shortfall.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button must start RechargeActivity, read as the next activity the detail
        // started.
        assertEquals(com.garbenor.wepark.ui.mine.RechargeActivity::class.java.name, until { shadowOf(detail).nextStartedActivity }.component!!.className)
    }
}
