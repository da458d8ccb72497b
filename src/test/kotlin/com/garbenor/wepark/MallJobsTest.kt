/*
 * Drives the points mall under Robolectric. Each test logs in with Ui.startMain under its own
 * account, walks from the home or mine tab through store, goods detail, dialogs and result
 * screens, and checks the shown texts after each step. Every screen is taken from the one that
 * opened it with Ui.next, so a step can only run after the click that starts its activity. Dialogs
 * are found by fragment tag through Money.dialog. waitFor polls wherever an answer is rendered
 * later. Ui.show is handed a name with the screen, and any dialog, at key points.
 */
package com.garbenor.wepark

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.startMain
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.dialog.ChooseGoodsShopDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.ShopMenuWrapperAdapter
import com.garbenor.wepark.ui.welfare.CouponActivity
import com.garbenor.wepark.ui.welfare.CourseGoodsDetailActivity
import com.garbenor.wepark.ui.welfare.ExchangeDetailActivity
import com.garbenor.wepark.ui.welfare.ExchangeRecordActivity
import com.garbenor.wepark.ui.welfare.GoodsDetailActivity
import com.garbenor.wepark.ui.welfare.RechargeRecordActivity
import com.garbenor.wepark.ui.welfare.ScoreShopActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The qualifiers fix a 480 by 800 dp mdpi screen, so every run lays out the same rows for the
 * text-based row lookups below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class MallJobsTest {

    /** Taps the home tab's store-menu entry of the title: its handler, ShopMenuWrapperAdapter.itemClick. */
    private fun storeMenu(main: MainActivity, title: String) =
        ShopMenuWrapperAdapter(arrayListOf()).apply { context = main }.itemClick(Money.storeEntry(false) { it.title == title })

    @Test
    fun exchangeGoodsForPointsFromTheStoreMenuShowsInTheHeaderStatementAndRecords() {
        // This account starts at 2000 points. The exchange below costs 300, so the shop header
        // must later read 1700 (2000 − 300).
        val main = startMain("13800130001")
        storeMenu(main, "积分商城")
        val shop = next(main, ScoreShopActivity::class.java)
        Money.sees(shop, "林积分", "2000积分", "门票商品", "游泳馆单次门票")
        show("mall-shop-tickets", shop)
        // The filter row is looked up only after cb_type is checked, because the test relies on
        // that check to bring up rv_filter's rows.
        shop.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        Money.row(shop, R.id.rv_filter, "实体商品").performClick()
        // The filtered list loads after the click, so the clock is moved before its texts are
        // checked.
        Ui.idle(1000)
        Money.sees(shop, "玩湃运动水杯", "防雾泳镜")
        Ui.idle(1000)
        // Typing alone does not search. The query is applied only by the tv_search click that
        // follows.
        shop.findViewById<EditText>(R.id.et_search).setText("水杯")
        shop.findViewById<View>(R.id.tv_search).performClick()
        Money.without(shop, "防雾泳镜", "玩湃运动水杯")
        show("mall-shop-search", shop)
        Money.row(shop, R.id.rv_list, "玩湃运动水杯").performClick()

        val detail = next(shop, GoodsDetailActivity::class.java)
        Money.sees(detail, "玩湃运动水杯", "300积分", "每人限领：2")
        detail.findViewById<View>(R.id.tv_add_shop).performClick()
        // The cast to ChooseGoodsShopDialog? yields null until the picker fragment is attached, so
        // waitFor keeps polling instead of failing.
        val stores = waitFor { detail.supportFragmentManager.fragments.firstOrNull { it is ChooseGoodsShopDialog } as ChooseGoodsShopDialog? }
        show("mall-goods-stores", detail, stores)
        // Confirming the picker keeps its preselected store. That store's name then shows on the
        // detail screen, as checked next.
        stores.requireDialog().findViewById<View>(R.id.tv_action).performClick()
        Money.sees(detail, "玩湃运动公园·锦江店")
        detail.findViewById<View>(R.id.tv_action).performClick()
        // The count dialog comes first and its confirm opens the pay tip. Both are found by tag on
        // the detail activity.
        Money.dialog(detail, "count").requireDialog().findViewById<View>(R.id.tv_action).performClick()
        val tip = Money.dialog(detail, "pay")
        show("mall-goods-confirm", detail, tip)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        val result = next(detail, PayResultActivity::class.java)
        Money.sees(result, "兑换成功！", "查看详情")

        // This takes the last intent the shop started for a result and hands it back with
        // RESULT_OK through receiveResult. That runs the shop's result callback, which is the step
        // that refreshes the header to 1700.
        shadowOf(shop).receiveResult(shadowOf(shop).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, null)
        Money.sees(shop, "1700积分")
        shop.findViewById<View>(R.id.tv_score_record).performClick()
        // The statement lists the exchange as −300 against the new 1700 balance.
        Money.sees(next(shop, RechargeRecordActivity::class.java), "兑换玩湃运动水杯", "-300", "1700积分\n可用积分")
        // The result screen's action button opens the exchange records, where the new item is
        // unused.
        result.findViewById<View>(R.id.tv_action).performClick()
        val records = next(result, ExchangeRecordActivity::class.java)
        Money.sees(records, "玩湃运动水杯", "未使用")
        show("mall-goods-records", records)
    }

    @Test
    fun aPointsShortfallIsRefusedWithItsMessage() {
        // This account holds fewer than the 300 points the bottle costs. The same count and pay
        // confirmations therefore end in the 'suc' dialog carrying the shortfall message.
        val main = startMain("13800130005")
        Money.mineTab(main)
        Money.row(main, R.id.rv_goods, "玩湃运动水杯").performClick()
        val detail = next(main, GoodsDetailActivity::class.java)
        Money.sees(detail, "300积分")
        detail.findViewById<View>(R.id.tv_action).performClick()
        Money.dialog(detail, "count").requireDialog().findViewById<View>(R.id.tv_action).performClick()
        Money.dialog(detail, "pay").requireView().findViewById<View>(R.id.tv_ok).performClick()
        val refused = Money.dialog(detail, "suc")
        // The refusal text arrives only after the request answers, so the dialog's texts are
        // polled rather than read once.
        waitFor { "积分不足" in texts(refused.requireView()) }
        show("mall-shortfall", detail, refused)
    }

    @Test
    fun courseGoodsGiveTheDefaultStudentTheirHours() {
        val main = startMain("13800130002")
        Money.mineTab(main)
        // Scrolling to position 2 makes the RecyclerView bind that row, so the lookup by text can
        // find the course coupon.
        main.findViewById<RecyclerView>(R.id.rv_goods).scrollToPosition(2)
        Money.row(main, R.id.rv_goods, "少儿游泳体验课券").performClick()
        val detail = next(main, GoodsDetailActivity::class.java)
        Money.sees(detail, "800积分", "包含： 2课时")
        detail.findViewById<View>(R.id.tv_action).performClick()
        // For a course coupon the detail's action opens a separate course screen instead of the
        // count dialog.
        val course = next(detail, CourseGoodsDetailActivity::class.java)
        Money.sees(course, "少儿游泳体验课券")
        // The student list is scrolled into view before the snapshot, and the default student is
        // checked there.
        Money.scrollTo(course.findViewById(R.id.rv_student))
        show("mall-course-goods-student", course)
        Money.sees(course, "何小鱼")
        course.findViewById<View>(R.id.tv_action).performClick()
        Money.dialog(course, "pay").requireView().findViewById<View>(R.id.tv_ok).performClick()
        val done = Money.dialog(course, "suc")
        waitFor { "兑换成功！" in texts(done.requireView()) }
        show("mall-course-goods", course, done)
        // Tab 2 of main is where the hours from the coupon show, under the class name checked
        // next.
        Money.mainTab(main, 2)
        Money.sees(main, "少儿游泳常规班")
        show("mall-course-tab", main)
    }

    @Test
    fun cashCourseGoodsArePaidThroughThePayDialog() {
        val main = startMain("13800130002")
        storeMenu(main, "积分商城")
        val shop = next(main, ScoreShopActivity::class.java)
        shop.findViewById<CompoundButton>(R.id.cb_type).isChecked = true
        Money.row(shop, R.id.rv_filter, "运动营商品").performClick()
        Money.row(shop, R.id.rv_list, "少儿游泳暑期课券").performClick()
        val detail = next(shop, GoodsDetailActivity::class.java)
        detail.findViewById<View>(R.id.tv_action).performClick()
        val course = next(detail, CourseGoodsDetailActivity::class.java)
        // A cash course shows a yuan price instead of points, and it keeps the default student.
        Money.sees(course, "¥99.0", "何小鱼")
        course.findViewById<View>(R.id.tv_action).performClick()
        Money.dialog(course, "pay").requireView().findViewById<View>(R.id.tv_ok).performClick()
        // The tip and the payment dialog are both tagged "pay". Waiting for the cast to PayDialog
        // to succeed is what shows the tip has given way to the payment dialog.
        waitFor { Money.dialog(course, "pay") as? PayDialog }
        Money.payByWeChat(course, "mall-course-goods-cash")
        Money.paid(course, "13002")
        // getIntExtra falls back to 0, so the assertion fails if the result screen was opened
        // without the type extra of 13.
        assertEquals(13, next(course, PayResultActivity::class.java).intent.getIntExtra("type", 0))
    }

    @Test
    fun exchangeRecordsByStateWithQrAndDetail() {
        val main = startMain("13800130003")
        Money.mineTab(main)
        // Entry 7 of the mine menu opens the exchange records. Entry 6, used below, opens the
        // coupons.
        Money.mineMenu(main, 7)
        val records = next(main, ExchangeRecordActivity::class.java)
        Money.sees(records, "游泳馆单次门票", "未使用", "玩湃运动水杯", "已使用")
        show("mall-records", records)
        // The QR button sits inside the row and opens the 'checkqr' dialog. A click on the row
        // itself, two steps below, opens the detail instead.
        Money.row(records, R.id.rv_list, "游泳馆单次门票").findViewById<View>(R.id.tv_exchange_qr).performClick()
        show("mall-records-qr", records, Money.dialog(records, "checkqr"))
        Money.row(records, R.id.rv_list, "游泳馆单次门票").performClick()
        val detail = next(records, ExchangeDetailActivity::class.java)
        Money.sees(detail, "游泳馆单次门票", "150积分", "2026-11-02 10:00:00")
        // tv_shop on the detail opens the 'rule' dialog rather than a new screen.
        detail.findViewById<View>(R.id.tv_shop).performClick()
        show("mall-record-detail", detail, Money.dialog(detail, "rule"))
        // The top tab is switched on the records screen, which stays underneath the detail.
        Money.tab(records.findViewById(R.id.tab_top), "已使用")
        Money.without(records, "游泳馆单次门票", "玩湃运动水杯", "已使用")
    }

    @Test
    fun couponPacksByStateWithTheirStores() {
        val main = startMain("13800130004")
        Money.mineTab(main)
        Money.mineMenu(main, 6)
        val packs = next(main, CouponActivity::class.java)
        Money.sees(packs, "订场20元代金券", "课程满200减30券", "游泳体验券")
        show("mall-coupons", packs)
        packs.findViewById<View>(R.id.tv_filter).performClick()
        // The state filter is a PopupWindow, not a dialog, so its options are reached through the
        // application shadow's latestPopupWindow. tv_filter must be clicked again before each
        // choice.
        shadowOf(packs.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_used).performClick()
        Money.without(packs, "订场20元代金券", "已使用", "课程满200减30券")
        packs.findViewById<View>(R.id.tv_filter).performClick()
        shadowOf(packs.application).latestPopupWindow.contentView.findViewById<View>(R.id.tv_unused).performClick()
        // Switching back to unused reloads the list, so the clock is moved before the row is
        // looked up.
        Ui.idle(1000)
        Money.row(packs, R.id.rv_list, "订场20元代金券").findViewById<View>(R.id.tv_available).performClick()
        val stores = Money.dialog(packs, "info")
        // takeIf stays null until both the heading and the full joined store list appear, so
        // waitFor keeps polling until the info dialog has loaded.
        waitFor { texts(stores.requireView()).takeIf { "可用门店" in it && "玩湃运动公园·锦江店，玩湃运动公园·高新店" in it } }
        show("mall-coupon-stores", packs, stores)
    }
}
