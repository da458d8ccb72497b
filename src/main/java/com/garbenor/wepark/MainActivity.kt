/*
 * Hosts the app's four main screens in a view pager driven by a bottom tab bar and keeps the two
 * in step. A tab click goes through onTabSelect, which moves the pager, sets the status bar icon
 * shade and posts an EventBus code for some tabs. Other screens switch tabs by posting EmptyEvent
 * codes that onSwitch maps to tab indices. The activity registers on EventBus in initView and
 * unregisters in onDestroy. Home data is loaded at start and again on code 3, then cached for
 * fragments through getHomeData, and a competition tip is checked on every resume.
 */
package com.garbenor.wepark

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.wepark.dialog.CompetitionTipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.card.CardFragment
import com.garbenor.wepark.ui.course.CourseFragment
import com.garbenor.wepark.ui.discovery.DiscoveryFragment
import com.garbenor.wepark.ui.home.HomeFragment
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity

class MainActivity : TransparentStatusBarActivity(), OnTabSelectListener {

    /**
     * Null until getData first succeeds, then replaced on each successful refresh; fragments can
     * read it through getHomeData once code 14 is posted.
     */
    private var homeData: WelfareHomeData? = null

    fun getHomeData(): WelfareHomeData? = homeData
    fun setHomeData(homeData: WelfareHomeData?) {
        this.homeData = homeData
    }
    override fun setContentView(): Int = R.layout.activity_main

    /**
     * List order is tab order: page i of the pager and tab i of the bar both refer to index i, so
     * the titles and icon lists in initTab must keep the same order.
     */
    private val fragments = ArrayList<Fragment>()
    val fg by lazy { findViewById<View>(R.id.fg_bottom) }

    override fun initView() {
        gone(titleBar)
        initTab()
        // Starts with light icons, matching tab 0, which is shown first.
        UltimateBar.with(this).statusDark(false).create().immersionBar()
        EventBus.getDefault().register(this)
        getData()
    }

    override fun initClick() {
    }

    private fun initTab() {
        val titles = arrayListOf("乐动公园", "乐动惠民卡",
                "我的运动营", "我的乐动")
        val iconChecked = arrayListOf(R.mipmap.home_selected, R.mipmap.tab_card_sel, R.mipmap.tab_club_sel, R.mipmap.tab_mine_sel)
        val iconUnchecked = arrayListOf(R.mipmap.home, R.mipmap.tab_card, R.mipmap.tab_club, R.mipmap.tab_mine)
        fragments.add(HomeFragment())
        fragments.add(CardFragment())
        fragments.add(CourseFragment())
        fragments.add(DiscoveryFragment())
        // A limit equal to the page count (4) keeps every page's fragment alive once created, so
        // switching tabs does not rebuild them.
        view_pager.offscreenPageLimit = fragments.size
        // getItem hands back the instances already in fragments rather than creating new ones.
        view_pager.adapter = object : FragmentPagerAdapter(this.supportFragmentManager, 0) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        val tabs = ArrayList<CustomTabEntity>()
        // Each entity captures its own index i and reads its title and both icons from the lists
        // at that position.
        for (i in 0 until fragments.size) {
            val tab = object : CustomTabEntity {
                override fun getTabSelectedIcon(): Int = iconChecked[i]

                override fun getTabTitle(): String = titles[i]

                override fun getTabUnselectedIcon(): Int = iconUnchecked[i]

            }
            tabs.add(tab)
        }
        tab_bar.setTabData(tabs)
        tab_bar.setOnTabSelectListener(this)
    }

    /**
     * Setting currentTab only moves the tab bar highlight, so onTabSelect is also called to move
     * the pager and set the status bar.
     */
    fun switchHome(){
        tab_bar.currentTab=0
        onTabSelect(0)
    }

    override fun onTabSelect(position: Int) {
        view_pager.currentItem = position
        // Light status bar icons on the home and course tabs, dark on the others
        val barColor = position == 0 || position == 2
        UltimateBar.with(this).statusDark(!barColor).create().immersionBar()
        // Code 15 is posted when tab 1 is picked and code 8 for tab 2; tabs 0 and 3 post nothing.
        when (position) {
            1 -> {
                EventBus.getDefault().post(EmptyEvent(15))
            }
            2 -> {
                EventBus.getDefault().post(EmptyEvent(8))
            }
        }
    }

    /**
     * Both this method and refreshUser subscribe to EmptyEvent, so EventBus calls both for every
     * EmptyEvent and each ignores codes it does not handle. Codes 10 and 12 both open tab 3. Other
     * codes do nothing here, including 15, 8 and 14, which this activity posts itself.
     */
    @Subscribe
    fun onSwitch(event: EmptyEvent) {
        when (event.code) {
            4 -> {
                switchHome()
            }
            16->{
                tab_bar.currentTab=1
                onTabSelect(1)
            }
            5 -> {
                tab_bar.currentTab = 2
                onTabSelect(2)
            }
            10 -> {
                tab_bar.currentTab = 3
                onTabSelect(3)
            }
            12 -> {
                tab_bar.currentTab = 3
                onTabSelect(3)
            }
        }
    }

    @Subscribe
    fun refreshUser(event: EmptyEvent) {
        if (event.code == 3) {
            getData()
        }
    }

    /**
     * Runs once from initView and again whenever code 3 is posted.
     */
    private fun getData() {
        defaultScheduler(HttpManager.indexOfAppUser())
                .subscribe(object : ResultDataSubscriber<WelfareHomeData>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        if (code==700 || code==600){//token过期或不存在
                            // Removes the stored token and userId, then calls the application's
                            // exit and opens the login screen. Other error codes go to the base
                            // handler.
                            SPUtils.instance().remove("token").remove("userId").apply()
                            ((application) as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }else super.onError(code, msg)
                        dismissDialog()
                    }

                    override fun onSuccess(msg: String?, data: WelfareHomeData?) {
                        // The cache is set before code 14 is posted, so listeners reading
                        // getHomeData get the new data.
                        homeData = data
                        EventBus.getDefault().post(EmptyEvent(14))
                        dismissDialog()
                    }
                })
    }

    override fun onTabReselect(position: Int) {

    }

    override fun onResume() {
        super.onResume()
        // When resumed with tab 1 selected, code 8 is posted.
        if (tab_bar.currentTab==1){
            EventBus.getDefault().post(EmptyEvent(8))
        }
        checkCompetition()
    }

    /**
     * Runs on every onResume, so the tip can appear each time the screen returns. Error codes 700
     * and 600 are handled the same way as in getData.
     */
    private fun checkCompetition(){
        defaultScheduler(HttpManager.getCompletedWorldCupTips())
                .subscribe(object : ResultDataSubscriber<Int>(this){
                    override fun isShowToast(): Boolean = false

                    override fun onSuccess(msg: String?, data: Int?) {
                        // Elvis binds tighter than !=, so this reads (data ?: 0) != 0. A null or
                        // zero value shows nothing, and any other value, for example 2, shows the
                        // dialog.
                        if (data?:0!=0){
                            CompetitionTipDialog().showAllowingStateLoss(supportFragmentManager,"ct")
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code==700 || code==600){//token过期或不存在
                            SPUtils.instance().remove("token").remove("userId").apply()
                            ((application) as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }else super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so no further events reach this destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        // Also resets the application-wide storeId when this activity is destroyed.
        WeparkApplication.storeId = ""
    }

}
