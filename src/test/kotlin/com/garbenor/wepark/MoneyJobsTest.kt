/*
 * Drives the coin, membership and points screens as a user would, on a 480x800 screen. Money holds
 * the steps the tests share: opening a main tab and letting it settle, and finding a row, tab,
 * menu entry or dialog. It also pays by WeChat and plays the payment's answer. The backend leaves
 * a WeChat order unpaid, so each payment test checks the state, calls Money.paid to mark the
 * newest order paid and tell the screen, then checks again. Screens fill from network calls, so
 * checks wait for texts instead of reading them once, and each test logs in with its own phone
 * number.
 */
package com.garbenor.wepark

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.startMain
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.card.MyCardActivity
import com.garbenor.wepark.ui.course.MyCourseActivity
import com.garbenor.wepark.ui.course.MyCourseDetailActivity
import com.garbenor.wepark.ui.game.MyDataActivity
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.home.JoinVipActivity
import com.garbenor.wepark.ui.home.MyMatchActivity
import com.garbenor.wepark.ui.home.MyPlaceActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.mine.RechargeActivity
import com.garbenor.wepark.ui.mine.VipActivity
import com.garbenor.wepark.ui.welfare.CouponActivity
import com.garbenor.wepark.ui.welfare.ExchangeRecordActivity
import com.garbenor.wepark.ui.welfare.RechargeRecordActivity
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import com.garbenor.wepark.utils.pay.PayListener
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

/** Steps of the money and points-mall tests: the mine tab's entries, dialogs, and the payment app's answer. */
object Money {
    /** Waits until the screen shows each text (in one of its views). */
    fun sees(a: Activity, vararg text: String) = shows(a) { t -> text.all { x -> t.any { x in it } } }

    /**
     * If the texts never satisfy ok, waitFor's AssertionError is replaced by one that lists what
     * the screen does show, which tells a failing test what it found.
     */
    private fun shows(a: Activity, ok: (List<String>) -> Boolean): List<String> = try {
        waitFor { texts(a.window.decorView).takeIf(ok) }
    } catch (e: AssertionError) {
        throw AssertionError("the screen shows " + texts(a.window.decorView))
    }

    /** Waits until the screen shows the texts and no longer the absent one (a list refreshed by a filter). */
    fun without(a: Activity, absent: String, vararg text: String): List<String> {
        Ui.idle(1000)
        // Unlike sees, absent and text are matched against whole view texts, not substrings, so
        // absent only counts as present where a view's text is exactly that string.
        return shows(a) { t -> absent !in t && text.all { it in t } }.also { Ui.idle(1000) }
    }

    /** Scrolls the screen until the view is on it. */
    fun scrollTo(v: View) {
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        Ui.idle(300)
    }

    /** The home tab's store-menu or index entry (as the tab loads them for the current store). */
    fun storeEntry(index: Boolean, match: (Banner) -> Boolean): Banner =
        (if (index) HttpManager.queryIndexSet(WeparkApplication.storeId) else HttpManager.queryStoreConfig(WeparkApplication.storeId))
            .blockingFirst().data!!.first(match)

    /**
     * Index 3 is the mine tab, from the tab order home, card, course, mine.
     */
    fun mineTab(main: MainActivity) = mainTab(main, 3)

    fun mainTab(main: MainActivity, i: Int) {
        (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        settle(main)
    }

    /** Lets a pager's scroll run to its end (it moves as the screen is drawn). */
    fun settle(a: FragmentActivity) {
        Ui.idle(1500)
        show("settle", a)
    }

    /** Taps the tab (of a tab strip) titled text. */
    fun tab(v: View, text: String): Boolean = when {
        // A match taps the title's parent and settles the screen; any stops at the first match, so
        // at most one tab is tapped and the result tells whether one was found.
        v is android.widget.TextView && v.text.toString() == text -> (v.parent as View).performClick().also { settle(v.context as FragmentActivity) }
        v is ViewGroup -> (0 until v.childCount).any { tab(v.getChildAt(it), text) }
        else -> false
    }

    /** The row of the list whose texts hold the text (the screen is laid out first). */
    fun row(a: FragmentActivity, list: Int, text: String): View = waitFor {
        // Only the list's attached children are searched, so the row must be on screen, and text
        // must equal one of the row's texts exactly.
        show("row", a)
        val rv = a.findViewById<RecyclerView>(list)
        (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { text in texts(it) }
    }

    /** Taps the mine tab's menu entry at the position (DiscoveryFragment's names). */
    fun mineMenu(main: MainActivity, position: Int) {
        show("mine", main)
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and the
        // !! then fails the test; in the tests below, positions 8 and 9 lead to the coin and
        // points statements.
        main.findViewById<RecyclerView>(R.id.rv_menu_mine).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun dialog(a: FragmentActivity, tag: String) = waitFor { find(a.supportFragmentManager, tag) }

    /**
     * Looks in fm first, then depth-first through each fragment's child manager, and returns the
     * first match.
     */
    private fun find(fm: FragmentManager, tag: String): DialogFragment? =
        fm.findFragmentByTag(tag) as? DialogFragment ?: fm.fragments.firstNotNullOfOrNull { find(it.childFragmentManager, tag) }

    /** Pays the pay dialog by WeChat: the stand-in makes the order and leaves it unpaid. */
    fun payByWeChat(a: FragmentActivity, name: String) {
        val pay = dialog(a, "pay").requireDialog()
        // Checking tv_wx picks WeChat as the way to pay before tv_pay is tapped.
        pay.findViewById<CompoundButton>(R.id.tv_wx).isChecked = true
        show(name, a, dialog(a, "pay"))
        pay.findViewById<View>(R.id.tv_pay).performClick()
        Ui.idle(800)
    }

    /** The payment service's notice for the user's newest order, and the WeChat app's answer to the screen. */
    fun paid(a: Activity, userId: String) {
        // The order is marked paid on the backend before the screen hears of success, as the
        // payment service's notice comes before the app's answer; a null order id or an activity
        // that is not a PayListener fails the test.
        StandIns.markPaid(StandIns.lastOrderId(userId)!!)
        (a as PayListener).onPaySuccess()
    }
}

/**
 * Native graphics lets screens be drawn to images; at mdpi one dp is one pixel, so the screen is
 * 480x800 px.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class MoneyJobsTest {

    @Test
    fun freeBenefitPageCallsTheStoreAndTheVipPageMakesTheUserAMember() {
        val main = startMain("13800120001")
        Money.mineTab(main)
        main.findViewById<View>(R.id.iv_free).performClick()
        val free = next(main, JoinVipActivity::class.java)
        Money.sees(free, "免费福利", "联系我们")
        show("money-free-benefit", free)
        free.findViewById<View>(R.id.bg_action).performClick()
        // Tapping the action starts a dial intent whose data is the tel: number the test expects.
        assertEquals("tel:028-86120001", shadowOf(free).nextStartedActivity.data.toString())

        // The home index entry whose page is 成为会员 opens JoinVipActivity again; here its action
        // leads to the pay dialog.
        Money.storeEntry(true) { it.page == "成为会员" }.jumpPage(main)
        val join = next(main, JoinVipActivity::class.java)
        join.findViewById<View>(R.id.bg_action).performClick()
        Money.payByWeChat(join, "money-join-vip-pay")
        // Paying by WeChat alone leaves the order unpaid, so the user is not yet a member; after
        // Money.paid, isVip reads 1.
        assertEquals(0, HttpManager.userDetails().blockingFirst().data!!.isVip)
        Money.paid(join, "12001")
        val result = next(join, PayResultActivity::class.java)
        Money.sees(result, "支付成功，恭喜您成为玩湃会员！并获得优惠券！", "订场20元代金券", "游泳单次票")
        show("money-join-vip-result", result)
        assertEquals(1, HttpManager.userDetails().blockingFirst().data!!.isVip)
    }

    @Test
    fun vipTiersWithTheirCouponsArePaidAndTheGrantedCouponsShowInThePacks() {
        val main = startMain("13800120002")
        Money.mineTab(main)
        main.findViewById<View>(R.id.tv_vip).performClick()
        val vip = next(main, VipActivity::class.java)
        Money.sees(vip, "月度会员", "年度会员", "当前暂未开通会员", "订场20元代金券")
        vip.findViewById<View>(R.id.tv_action).performClick()
        // The action is refused with a toast while the agreement box is unchecked.
        assertEquals("请阅读并同意会员协议", ShadowToast.getTextOfLatestToast())
        vip.findViewById<View>(R.id.tv_rule).performClick()
        val rule = waitFor { shadowOf(vip).nextStartedActivity }
        assertEquals(H5Activity::class.java.name, rule.component!!.className)
        assertTrue(rule.getStringExtra("url")!!.endsWith("/h5/7"))

        // Choosing the yearly tier changes the coupons shown for it, which the next check waits
        // for.
        Money.row(vip, R.id.rv_price, "年度会员").performClick()
        Money.sees(vip, "课程满200减30券", "2张", "羽毛球场日票")
        show("money-vip", vip)
        vip.findViewById<CompoundButton>(R.id.cb_rule).isChecked = true
        vip.findViewById<View>(R.id.tv_action).performClick()
        Money.payByWeChat(vip, "money-vip-pay")
        Money.paid(vip, "12002")
        val result = next(vip, PayResultActivity::class.java)
        assertEquals(12302, result.intent.getIntExtra("vipId", 0))
        Money.sees(result, "课程满200减30券", "游泳体验券", "羽毛球场日票")
        show("money-vip-result", result)
        // Tapping the first granted coupon's mtcCheck opens CouponActivity, where the same coupons
        // must be listed.
        result.findViewById<RecyclerView>(R.id.rv_coupon).getChildAt(0).findViewById<View>(R.id.mtcCheck).performClick()
        val packs = next(result, CouponActivity::class.java)
        Money.sees(packs, "课程满200减30券", "游泳体验券")
        show("money-vip-coupons", packs)
    }

    @Test
    fun topUpFromTheStatementIsCreditedOncePaid() {
        val main = startMain("13800120003")
        Money.mineTab(main)
        Money.mineMenu(main, 8)
        val record = next(main, RechargeRecordActivity::class.java)
        // This user's coin balance starts at 15; after buying the 110-coin option for ¥100 it must
        // read 125 (15 + 110), with a +110 top-up line.
        Money.sees(record, "15币\n当前剩余")
        record.findViewById<View>(R.id.tv_action).performClick()
        val recharge = next(record, RechargeActivity::class.java)
        Money.sees(recharge, "110币", "¥100", "15币\n当前剩余")
        recharge.findViewById<View>(R.id.tv_description).performClick()
        assertTrue(waitFor { shadowOf(recharge).nextStartedActivity }.getStringExtra("url")!!.endsWith("/h5/recharge"))
        Money.row(recharge, R.id.rv_price, "110币").performClick()
        recharge.findViewById<View>(R.id.tv_action).performClick()
        Money.payByWeChat(recharge, "money-recharge-pay")
        Money.paid(recharge, "12003")
        val result = next(recharge, PayResultActivity::class.java)
        Money.sees(result, "充值成功！", "查看详情")
        show("money-recharge-result", result)
        result.findViewById<View>(R.id.tv_action).performClick()
        val after = next(result, RechargeRecordActivity::class.java)
        Money.sees(after, "125币\n当前剩余", "充值", "+110")
        show("money-recharge-statement", after)
    }

    @Test
    fun pointsStatementByMonthAndFilter() {
        val main = startMain("13800120004")
        Money.mineTab(main)
        Money.mineMenu(main, 9)
        val record = next(main, RechargeRecordActivity::class.java)
        // The points statement opens with 420 available points and with both an earned line (+500)
        // and a spent one (-80).
        Money.sees(record, "420积分\n可用积分", "课程奖励", "+500", "兑换玩湃运动水杯", "-80")
        show("money-points", record)
        record.findViewById<View>(R.id.tv_month).performClick()
        // tv_ok is tapped without touching the picker, and the list that follows is expected to be
        // for 01月.
        Money.dialog(record, "date").requireView().findViewById<View>(R.id.tv_ok).performClick()
        Ui.idle(1000)
        Money.sees(record, "01月", "观看视频奖励", "+40")
        Ui.idle(1000)
        record.findViewById<View>(R.id.tv_filter).performClick()
        // The filter opens a popup window; Robolectric's shadow of the application keeps the
        // latest one, and its reduce option is tapped.
        shadowOf(record.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_reduce).performClick()
        // After filtering for deductions, the +40 reward line must be gone and 扣除 must be shown.
        Money.without(record, "+40", "扣除")
        show("money-points-january", record)
    }

    @Test
    fun resultScreenTypesShowTheirTextsAndButtons() {
        startMain("13800120005")
        // Each case holds the type extra, the msg extra, a text the screen must show, and the
        // class the action must start, or null where the action must finish the screen with
        // RESULT_OK. For types 4 and 8, the msg itself is the text shown.
        val cases = listOf(
            listOf(3, "", "报名成功，请及时预约运动营上课！", MainActivity::class.java),
            listOf(4, "玩湃币不足", "玩湃币不足", RechargeActivity::class.java),
            listOf(7, "", "报名成功，请注意活动开始时间！", MyMatchActivity::class.java),
            listOf(8, "课时不足", "课时不足", MyCourseActivity::class.java),
            listOf(9, "", "预约成功，请注意预约开始时间！", MyPlaceActivity::class.java),
            listOf(11, "", "续课成功！", MyCourseDetailActivity::class.java),
            listOf(13, "", "兑换成功！", ExchangeRecordActivity::class.java),
            listOf(17, "", "支付成功", MyDataActivity::class.java),
            listOf(19, "", "报名成功，请等待平台通知具体开赛时间", MyWorldActivity::class.java),
            listOf(22, "", "购买成功", MyCardActivity::class.java),
            listOf(6, "", "充值失败", null))
        for (case in cases) {
            val type = case[0] as Int
            val target = case[3] as Class<*>?
            val intent = android.content.Intent().putExtra("type", type).putExtra("msg", case[1] as String).putExtra("lessonId", "12901")
            val result = Robolectric.buildActivity(PayResultActivity::class.java, intent).setup().get()
            Money.sees(result, case[2] as String)
            show("money-result-$type", result)
            result.findViewById<View>(R.id.tv_action).performClick()
            // Type 6 expects the screen to close with RESULT_OK; every other type must start its
            // target next.
            if (target == null) assertTrue(shadowOf(result).resultCode == Activity.RESULT_OK && result.isFinishing)
            else assertEquals(target.name, shadowOf(result).nextStartedActivity.component!!.className)
        }
    }
}
