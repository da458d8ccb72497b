/*
 * Checks that each home-tab and mine-tab control opens the right screen, by clicking real views in
 * a MainActivity started through Robolectric. The private tap helper is central: it clears any
 * started intents, clicks, then turns the next started intent into a short string of class name
 * and sorted extras, or of action and data, or "tabN" when no activity was started. The tests can
 * then compare whole menus as lists or sets of such strings. Finders such as home, mine and
 * bannerPage wait for data before reading views, and store tests reuse openNearestStore and
 * openEvaluation to reach deeper pages.
 */
package com.garbenor.wepark

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garbenor.wepark.Ui.idle
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.dialog.ChooseShopDialog
import com.garbenor.wepark.dialog.SelectPhotoDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.ui.discovery.DiscoveryFragment
import com.garbenor.wepark.ui.discovery.EvaluateShopActivity
import com.garbenor.wepark.ui.discovery.NoticeDetailActivity
import com.garbenor.wepark.ui.discovery.NoticeFragment
import com.garbenor.wepark.ui.discovery.QuestionFragment
import com.garbenor.wepark.ui.discovery.ServiceActivity
import com.garbenor.wepark.ui.discovery.ShopDetailActivity
import com.garbenor.wepark.ui.discovery.ShopListActivity
import com.garbenor.wepark.ui.home.HomeFragment
import com.garbenor.wepark.ui.home.PlatformActivity
import com.garbenor.wepark.views.HomeBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The home and mine tabs: store menu, banners, world-cup tip, scanner, choosing a store, a store
 * module page, the mine tab, customer service, the store list, a store and its rating.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class HomeTabTest {
    /**
     * Set by start, or directly in a test; home, mine, tap and openTab all read it, so it must be
     * assigned before any of them runs.
     */
    private lateinit var main: MainActivity

    /** The app's start for a user with location and camera allowed, no store chosen yet in this process. */
    private fun start(phone: String = "13800080001"): MainActivity {
        // Permissions are granted before startMain, so location and camera are already allowed
        // when MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        main = Ui.startMain(phone)
        return main
    }

    /**
     * Throws NoSuchElementException if no HomeFragment is attached yet.
     */
    private fun homeFragment() = main.supportFragmentManager.fragments.first { it is HomeFragment }

    private fun home() = homeFragment().requireView()

    /** Taps the view and names the screen it opened (its class and extras), or the main tab it switched to. */
    private fun tap(v: View, from: Activity = main): String {
        // Drains intents recorded earlier, so the one read after the click can only be the one
        // this click started.
        while (shadowOf(from).nextStartedActivity != null) Unit
        v.performClick()
        idle(200)
        // With no started activity the click is taken as a tab switch, and the pager's current
        // item gives a result such as "tab1".
        val i: Intent = shadowOf(from).nextStartedActivity
            ?: return "tab" + main.findViewById<ViewPager>(R.id.view_pager).currentItem
        // Extras keys are sorted, so {type=1} yields "type=1" and two keys always come out in the
        // same order, e.g. "id=G1,type=1".
        val extras = i.extras?.let { b -> b.keySet().sorted().joinToString(",") { "$it=${b.get(it)}" } } ?: ""
        // Implicit intents have no component, so they are named by action and data instead, e.g.
        // "android.intent.action.DIAL tel:028-86120001".
        return (i.component?.className?.substringAfterLast('.') ?: "${i.action} ${i.data}") + if (extras.isEmpty()) "" else "($extras)"
    }

    /** Every store-menu entry of the home tab, top to bottom, as the screen each one opens. */
    private fun menuTargets(): List<String> {
        // Each row of rv_menu is either a grid of cells in rv_flow or, when that grid is hidden,
        // one landscape image.
        val rv = home().findViewById<RecyclerView>(R.id.rv_menu)
        val out = arrayListOf<String>()
        for (g in 0 until rv.adapter!!.itemCount) {
            // Scrolling first is required because findViewHolderForAdapterPosition returns null
            // for rows that are not laid out, which would fail the !! below.
            rv.scrollToPosition(g)
            idle(200)
            val row = rv.findViewHolderForAdapterPosition(g)!!.itemView
            val grid = row.findViewById<RecyclerView>(R.id.rv_flow)
            // Only the grid's laid-out children are tapped, so every cell must be on screen at
            // this size.
            val cells = if (grid.visibility == View.VISIBLE) (0 until grid.childCount).map { grid.getChildAt(it) }
            else listOf(row.findViewById<View>(R.id.iv_landscape))
            cells.forEach { out.add(tap(it)) }
        }
        return out
    }

    /**
     * Waits until the menu adapter holds exactly count rows; the lambda gives null until then.
     */
    private fun waitForMenu(count: Int) = waitFor {
        home().findViewById<RecyclerView>(R.id.rv_menu).adapter!!.itemCount.takeIf { it == count }
    }

    @Test
    fun storeMenuEntriesAndTheScanButtonOpenTheirScreens() {
        start()
        // The first store has four menu rows; waiting for them keeps menuTargets from reading a
        // half-filled list.
        waitForMenu(4)
        show("home-menu", main)
        assertEquals("玩湃运动公园·锦江店", home().findViewById<TextView>(R.id.tv_address).text.toString())
        // Compared as a set, so the order of entries and repeated targets are not checked here.
        assertEquals(setOf("JoinVipActivity", "CourseActivity", "FieldActivity", "MatchActivity", "WorldCupListActivity(id=104)",
            "SmartStadiumActivity", "ScoreShopActivity", "PlatformActivity(id=8100)", "JoinVipActivity(type=1)", "VideoHomeActivity(type=1)",
            "ScoreShopActivity(isTicket=true)", "VideoHomeActivity(type=2)", "tab1", "VipActivity"), menuTargets().toSet())
        // The scan icon opens ScannerActivity, which start made possible by granting CAMERA.
        assertEquals("ScannerActivity", tap(home().findViewById(R.id.ivqr)))
    }

    /** The home banner's i-th page (from 1; the banner loops), shown. */
    private fun bannerPage(i: Int): View {
        val banner = home().findViewById<HomeBanner>(R.id.banner)
        // The banner reports its real page count apart from the looping pages, and the test needs
        // all four loaded.
        waitFor { banner.realCount.takeIf { it == 4 } }
        // Moving without animation puts the page in place at once, so index 1 is the first real
        // page, as the loop begins one page earlier.
        banner.setCurrentItem(i, false)
        idle(100)
        // The ViewPager2's first child is its internal RecyclerView, whose holder at adapter
        // position i is the page shown.
        return waitFor { (banner.viewPager2.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i) }.itemView
    }

    @Test
    fun bannersOpenThePagesTheyName() {
        start()
        bannerPage(1)
        show("home-banner", main)
        // Pages 1 to 4 are tapped in turn, and each result is compared in order.
        val pages = (1..4).map { tap(bannerPage(it)) }
        assertEquals(listOf("CourseActivity", "WorldCupListActivity", "JoinVipActivity", "ShopListActivity"), pages)
    }

    @Test
    fun aFinishedWorldCupGameIsAnnouncedAndItsButtonOpensMyGames() {
        start("13800080002")
        // The lambda gives null until a dialog fragment tagged "ct" is added, which this user's
        // start brings up.
        val tip = waitFor { main.supportFragmentManager.findFragmentByTag("ct") as DialogFragment? }
        // Gives the dialog time to finish showing before its views are read.
        idle(300)
        show("home-worldcup-tip", main, tip)
        assertEquals("MyWorldActivity(index=2)", tap(tip.requireDialog().findViewById(R.id.tv_see)))
    }

    @Test
    fun choosingAnotherStoreReloadsTheHomeMenu() {
        start()
        waitForMenu(4)
        home().findViewById<View>(R.id.tv_address).performClick()
        // The store chooser is a child fragment of the home fragment, not of the activity, so it
        // is looked up there.
        val dialog = waitFor { homeFragment().childFragmentManager.findFragmentByTag("shop") as ChooseShopDialog? }
        idle(500)
        val d = dialog.requireDialog()
        // Waits for the list to be visible and filled, then clicks the first row whose texts
        // contain the name.
        fun pick(list: Int, name: String) {
            val rv = waitFor { d.findViewById<RecyclerView>(list).takeIf { it.visibility == View.VISIBLE && it.childCount > 0 } }
            idle(200)
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { name in texts(it) }.performClick()
            idle(200)
        }
        // Province, city and store are chosen in this order, each pick made before the next level
        // is opened.
        d.findViewById<View>(R.id.tv_province).performClick()
        pick(R.id.rv_province, "四川省")
        d.findViewById<View>(R.id.tv_city).performClick()
        pick(R.id.rv_city, "成都市")
        d.findViewById<View>(R.id.tv_shop).performClick()
        pick(R.id.rv_shop, "玩湃运动公园·高新店")
        show("home-choose-store", main, dialog)
        d.findViewById<View>(R.id.tv_action).performClick()
        // The second store has two menu rows, so waiting for 2 shows the menu was reloaded.
        waitForMenu(2)
        show("home-store-2", main)
        assertEquals("玩湃运动公园·高新店", home().findViewById<TextView>(R.id.tv_address).text.toString())
        // The chosen store's id is kept on WeparkApplication as the string "2".
        assertEquals("2", WeparkApplication.storeId)
        // Compared as a list here, so the order of the second store's entries is checked too.
        assertEquals(listOf("JoinVipActivity", "CourseActivity", "FieldActivity", "VideoHomeActivity(type=1)", "SmartStadiumActivity"),
            menuTargets())
    }

    @Test
    fun aStoreModulePageShowsItsTitleAndItsButtonJumps() {
        start()
        waitForMenu(4)
        val rv = home().findViewById<RecyclerView>(R.id.rv_menu)
        // Row position 3 is scrolled into view so that its view holder exists for the lookup
        // below.
        rv.scrollToPosition(3)
        idle(200)
        val grid = rv.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<RecyclerView>(R.id.rv_flow)
        grid.getChildAt(0).performClick()
        val page = next(main, PlatformActivity::class.java)
        // The button is only used once it is visible, and waitFor yields that view.
        val button = waitFor { page.findViewById<View>(R.id.iv_btn).takeIf { it.visibility == View.VISIBLE } }
        show("platform", page)
        assertTrue(texts(page.window.decorView).contains("乐动公园介绍"))
        // The button is on PlatformActivity, so tap reads the intent started from page rather than
        // from main.
        assertEquals("ShopListActivity", tap(button, page))
    }

    private fun openTab(i: Int) {
        (main.findViewById<ViewGroup>(R.id.tab_bar).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        // A long idle lets the tab's fragment load its data before it is read.
        idle(1000)
    }

    /**
     * The mine tab's root view is that of the attached DiscoveryFragment.
     */
    private fun mine() = main.supportFragmentManager.fragments.first { it is DiscoveryFragment }.requireView()

    private fun rows(g: ViewGroup) = (0 until g.childCount).map { g.getChildAt(it) }

    /**
     * Class.isInstance also accepts subclasses, and fragments without a view yet are skipped until
     * one has one.
     */
    private fun <F : Fragment> fragmentOf(a: FragmentActivity, type: Class<F>) = waitFor { a.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) && it.view != null } }.requireView()

    @Test
    fun theMineTabShowsTheUserAndEachLinkOpensItsScreen() {
        start()
        openTab(3)
        show("mine", main)
        waitFor { texts(mine()).takeIf { "周八一" in it } }
        // These values are matched as whole TextView texts, so each must be shown on its own.
        assertTrue(texts(mine()).containsAll(listOf("会员有效期至：2027-08-31", "88", "1880")))
        // Rows are tapped top to bottom; "tab2" is the row that switches the main pager to item 2
        // instead of starting an activity.
        assertEquals(listOf("MyQrCodeActivity", "MyPlaceActivity", "MyWorldActivity", "MyMatchActivity", "tab2", "StudentManageActivity",
            "CouponActivity", "ExchangeRecordActivity", "RechargeRecordActivity(type=1)", "RechargeRecordActivity(type=2)", "MyCardActivity"),
            rows(mine().findViewById(R.id.rv_menu_mine)).map { tap(it) })
        assertEquals("GoodsDetailActivity(id=G1,type=1)", tap(rows(mine().findViewById(R.id.rv_goods))[0]))
        // The last control starts an implicit VIEW intent with no component, so tap reports its
        // action and web address.
        assertEquals(listOf("ServiceActivity", "UserInfoActivity", "VipActivity", "RechargeRecordActivity(type=2)", "WelfareActivity",
            "JoinVipActivity(type=1)", "android.intent.action.VIEW https://shop.m.jd.com/shop/home?shopId=15995015"),
            listOf(R.id.ll_service, R.id.iv_setting, R.id.tv_vip, R.id.clicker_score, R.id.iv_welfare, R.id.iv_free, R.id.iv_shop)
                .map { tap(mine().findViewById(it)) })
    }

    /** The mine tab's store pages, nearest first; a tap on the first opens its store. */
    private fun openNearestStore(): ShopDetailActivity {
        start()
        openTab(3)
        val pager = mine().findViewById<ViewPager>(R.id.vp_shop)
        show("mine-store-pages", main)
        // Five store pages must be loaded before the pager's pages are searched.
        waitFor { pager.adapter?.count?.takeIf { it == 5 } }
        // ViewPager keeps only some pages as children, so the search waits until the one with this
        // store name is there.
        val page = waitFor { rows(pager).firstOrNull { "玩湃运动公园·锦江店" in texts(it) } }
        // The distance label of the nearest store starts with this prefix; the rest of the number
        // is not checked.
        assertTrue(texts(page).any { it.startsWith("离你最近1.") })
        page.findViewById<View>(R.id.iv_shop).performClick()
        return next(main, ShopDetailActivity::class.java)
    }

    @Test
    fun aStoreShowsItsVenuesAndCoursesAndItsButtonsOpenTheirScreens() {
        val shop = openNearestStore()
        waitFor { texts(shop.window.decorView).takeIf { "锦江1号篮球场" in it } }
        show("store-detail", shop)
        assertTrue(texts(shop.window.decorView).containsAll(listOf("玩湃运动公园·锦江店", "成都市锦江区红星路三段99号", "09:00-21:30",
            "锦江店有25米恒温泳池、室内篮球馆和6片羽毛球场。", "锦江羽毛球A场")))
        assertEquals("PlaceDetailActivity(id=9001)", tap(rows(shop.findViewById(R.id.rv_place))[0].findViewById(R.id.cl_root), shop))
        assertEquals("CourseDetailActivity(id=C1)", tap(rows(shop.findViewById(R.id.rv_course))[0], shop))
        assertEquals("android.intent.action.DIAL tel:028-86120001", tap(shop.findViewById(R.id.tv_call), shop))
        shop.findViewById<View>(R.id.tv_navi).performClick()
        val map = waitFor { shop.supportFragmentManager.findFragmentByTag("map") as DialogFragment? }
        idle(300)
        show("store-map-choice", shop, map)
        assertTrue(tap(map.requireDialog().findViewById(R.id.tv_gaode), shop).startsWith("android.intent.action.VIEW amapuri://route/plan/"))
    }

    private fun openEvaluation(): EvaluateShopActivity {
        val shop = openNearestStore()
        // The store data must be loaded before the evaluate button is clicked.
        waitFor { shop.shop }
        shop.findViewById<View>(R.id.tv_evaluate).performClick()
        return next(shop, EvaluateShopActivity::class.java)
    }

    @Test
    fun anEvaluationWithoutAScoreIsRefused() {
        val eval = openEvaluation()
        eval.findViewById<EditText>(R.id.et_content).setText("很好")
        eval.findViewById<View>(R.id.tv_action).performClick()
        // The refusal is only seen in the latest toast text, which appears once the click is
        // handled.
        assertEquals("请选择评分", waitFor { ShadowToast.getTextOfLatestToast() })
        show("evaluate-no-score", eval)
    }

    @Test
    fun aStoreIsRatedWithAPickedPhoto() {
        val eval = openEvaluation()
        val imgs = eval.findViewById<RecyclerView>(R.id.rv_img)
        waitFor { imgs.getChildAt(0) }.performClick()
        // Robolectric only records started activities, so the photo picker intent is caught here
        // and run below by hand.
        val pick = waitFor { shadowOf(eval).nextStartedActivity }
        // The picker is built from the captured intent, so it gets the same extras the evaluation
        // page sent.
        val picker = Robolectric.buildActivity(SelectPhotoDialog::class.java, pick).setup().get()
        picker.findViewById<View>(R.id.tv_album).performClick()
        // The album intent is kept so that the result below can be matched to it.
        val album = shadowOf(picker).nextStartedActivity
        val photo = File(picker.cacheDir, "album.png")
        // Writes a real 64 by 48 PNG into the cache so that a file exists behind the returned Uri.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker's album request with the file Uri, as a gallery app would.
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Passes the picker's own result back to the evaluation page as the answer to its pick
        // request.
        shadowOf(eval).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The image list grows to two children once the photo is accepted.
        waitFor { imgs.childCount.takeIf { it == 2 } }
        (eval.findViewById<ViewGroup>(R.id.rating)).getChildAt(3).performClick()
        eval.findViewById<EditText>(R.id.et_content).setText("场地干净，教练专业")
        show("evaluate", eval)
        eval.findViewById<View>(R.id.tv_action).performClick()
        assertEquals("评价成功", waitFor { ShadowToast.getTextOfLatestToast() })
        // A successful rating finishes the evaluation page.
        assertTrue(eval.isFinishing)
    }

    @Test
    fun customerServiceShowsNoticesQuestionsAndHotlines() {
        start()
        openTab(3)
        mine().findViewById<View>(R.id.ll_service).performClick()
        val service = next(main, ServiceActivity::class.java)
        // The notices fragment is on the service page's first tab and gets a view without
        // switching.
        val notices = fragmentOf(service, NoticeFragment::class.java)
        waitFor { rows(notices.findViewById(R.id.rv_list)).firstOrNull() }
        show("service-notices", service)
        assertTrue(texts(notices).containsAll(listOf("端午节营业时间调整", "游泳馆设备检修通知")))
        rows(notices.findViewById(R.id.rv_list))[0].performClick()
        val notice = next(service, NoticeDetailActivity::class.java)
        waitFor { texts(notice.window.decorView).takeIf { "端午节营业时间调整" in it } }
        show("notice-detail", notice)

        service.findViewById<View>(R.id.iv_button).performClick()
        val call = waitFor { service.supportFragmentManager.findFragmentByTag("call") as DialogFragment? }
        idle(300)
        show("service-hotlines", service, call)
        val lines = call.requireDialog().findViewById<RecyclerView>(R.id.rv_list)
        // The second hotline row starts a DIAL intent with its number.
        assertEquals("android.intent.action.DIAL tel:400-880-8008", tap(rows(lines)[1], service))

        // Switching to page 1 is what gives the QuestionFragment a view for fragmentOf to find.
        service.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        val questions = fragmentOf(service, QuestionFragment::class.java)
        waitFor { rows(questions.findViewById(R.id.rv_list)).firstOrNull() }
        show("service-questions", service)
        rows(questions.findViewById(R.id.rv_list))[0].performClick()
        val answer = next(service, NoticeDetailActivity::class.java)
        waitFor { texts(answer.window.decorView).takeIf { "如何取消场地预约？" in it } }
        show("question-detail", answer)
        // An answer opens in the same detail activity as a notice, here showing the questions
        // heading.
        assertTrue("常见问题" in texts(answer.window.decorView))
    }

    @Test
    fun allowingLocationFromTheStoreListShowsItsDistanceSortAndCityFilter() {
        // Unlike start, no permission is granted first, so the store list starts without location.
        main = Ui.startMain("13800080001")
        bannerPage(4).performClick()
        val list = next(main, ShopListActivity::class.java)
        list.findViewById<View>(R.id.tv_location).performClick()
        // The lambda gives null until a TipDialog tagged "location" is shown; the safe cast also
        // rejects another type under that tag.
        val tip = waitFor { list.supportFragmentManager.findFragmentByTag("location") as? TipDialog }
        // Granting before the tip is confirmed means the permission check that follows finds
        // location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tip.requireView().findViewById<View>(R.id.tv_ok).performClick()
        idle(500)
        show("store-list-location-allowed", list)
        // With location allowed, the distance sort is shown and the location row is hidden.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_distance).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_location).visibility)
    }

    @Test
    fun theStoreListFiltersByCityAndSortsByDistance() {
        start()
        bannerPage(4).performClick()
        val list = next(main, ShopListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_shop)
        fun firstNames(n: Int, want: List<String>) =
            waitFor { rows(rv).take(n).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }.takeIf { it == want } }
        // All five stores must be listed before sorting.
        waitFor { rv.adapter!!.itemCount.takeIf { it == 5 } }
        show("store-list", list)
        // The first tap on the distance sort puts the nearest stores first.
        list.findViewById<View>(R.id.tv_distance).performClick()
        idle(1000)
        firstNames(3, listOf("玩湃运动公园·锦江店", "玩湃运动公园·金牛店", "玩湃运动公园·高新店"))
        show("store-list-nearest", list)
        idle(1000)
        // A second tap gives a different order, led by two other stores.
        list.findViewById<View>(R.id.tv_distance).performClick()
        idle(1000)
        firstNames(2, listOf("玩湃运动公园·渝中店", "玩湃运动公园·涪城店"))
        // The city list is only read after the box is checked, and waits for the wanted city to
        // appear.
        list.findViewById<CompoundButton>(R.id.cb_city).isChecked = true
        val cities = list.findViewById<RecyclerView>(R.id.rv_city)
        idle(300)
        waitFor { rows(cities).firstOrNull { "绵阳市" in texts(it) } }.performClick()
        idle(1000)
        firstNames(1, listOf("玩湃运动公园·涪城店"))
        show("store-list-mianyang", list)
        // Filtering by city leaves exactly one store in the adapter, not just one row on screen.
        assertEquals(1, rv.adapter!!.itemCount)
        // The remaining store opens its detail page with id 4.
        assertEquals("ShopDetailActivity(id=4)", tap(rows(rv)[0], list))
    }
}
