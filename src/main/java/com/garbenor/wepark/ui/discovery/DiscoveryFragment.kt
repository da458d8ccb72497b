/*
 * Builds a personal-center page: a grid menu of shortcuts, a store carousel, user profile figures,
 * a short goods list and promotional images. The home data comes from MainActivity.getHomeData()
 * and shops come from HttpManager.indexOfEx(). onFirstVisibleToUser sets up views and listeners,
 * then calls showInfo and getShopList. Later EventBus events re-run one of those two through
 * refresh. The EventBus registration made during setup is released in onDestroy.
 */
package com.garbenor.wepark.ui.discovery

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.requestByF
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Commodity
import com.garbenor.wepark.network.entity.Shop
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.card.MyCardActivity
import com.garbenor.wepark.ui.course.WelfareActivity
import com.garbenor.wepark.ui.discovery.adapter.MineMenuAdapter
import com.garbenor.wepark.ui.home.JoinVipActivity
import com.garbenor.wepark.ui.home.MyMatchActivity
import com.garbenor.wepark.ui.home.MyPlaceActivity
import com.garbenor.wepark.ui.mine.VipActivity
import com.garbenor.wepark.ui.welfare.CouponActivity
import com.garbenor.wepark.ui.welfare.ExchangeRecordActivity
import com.garbenor.wepark.ui.welfare.GoodsDetailActivity
import com.garbenor.wepark.ui.welfare.RechargeRecordActivity
import com.garbenor.wepark.ui.welfare.UserInfoActivity
import com.garbenor.wepark.ui.welfare.adapter.WelfareGoodsAdapter
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import com.garbenor.wepark.ui.worldcup.RefereeWorldListActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.fragment_discovery.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.support.v4.startActivity

/**
 * Each menu click is routed by the item's title text rather than its position, so extra or
 * reordered items still open the right screen.
 */
class DiscoveryFragment : BaseFragment() {

    /**
     * Replaced wholesale on each successful shop load; the pager adapter reads it live for its
     * count and pages.
     */
    val shopList = arrayListOf<Shop>()

    private val makers = arrayListOf<Marker>()
    /**
     * Index into makers of the highlighted marker; -1 means none is highlighted yet, so checkMaker
     * has no previous icon to reset.
     */
    private var currentMaker = -1

    private val menus = arrayListOf<Banner>()
    /**
     * Shares the menus list, so changes to menus show up after a notifyDataSetChanged call.
     */
    private val adapter = MineMenuAdapter(menus)

    /**
     * Paired by index with icons when the grid is built; each title here must also match a branch
     * in the click handler.
     */
    private val names = arrayListOf("我的二维码","我的订场","赛事比赛","已报名活动","我的运动营","人员管理","我的券包","兑换记录","消费记录","积分明细","玩湃惠民卡")
    private val icons = arrayListOf(
            R.mipmap.erweima,R.mipmap.dingchang,
            R.mipmap.shijiebei,R.mipmap.huodong,
            R.mipmap.yundongying,R.mipmap.renyuan,
            R.mipmap.quanbao,R.mipmap.duihuan,
            R.mipmap.xiaofei,R.mipmap.wodejifen,R.mipmap.hui,R.mipmap.wanpaibi
    )

    private var infoWindow: View? = null

    /**
     * Builds the menu grid, loads profile data and shops, and wires every click target; EventBus
     * registration happens here, after the views exist.
     */
    @SuppressLint("CheckResult")
    override fun onFirstVisibleToUser() {
        view!!.findViewById<RecyclerView>(R.id.rv_menu_mine).layoutManager = GridLayoutManager(requireContext(), 4)


        // Each title becomes a Banner with the icon at the same index, e.g. index 1 pairs the
        // second title with R.mipmap.dingchang.
        menus.addAll(names.mapIndexed { index, s -> Banner(icons[index], title = s) })
        view!!.findViewById<RecyclerView>(R.id.rv_menu_mine).adapter = adapter

        // Titles that match no branch do nothing; the referee entry only exists once showInfo has
        // appended it.
        adapter.setOnItemClickListener { _, position ->
            when (menus[position].title) {
                "我的二维码" -> startActivity<MyQrCodeActivity>()
                "我的订场" -> startActivity<MyPlaceActivity>()
                "赛事比赛" -> startActivity<MyWorldActivity>()
                "已报名活动" -> startActivity<MyMatchActivity>()
                "我的运动营" -> EventBus.getDefault().post(EmptyEvent(5))
                "人员管理" -> startActivity<StudentManageActivity>()
                "我的券包" -> startActivity<CouponActivity>()
                "兑换记录" -> startActivity<ExchangeRecordActivity>()
                "消费记录" -> startActivity<RechargeRecordActivity>("type" to RechargeRecordActivity.TYPE_RECHARGE)
                "积分明细" -> startActivity<RechargeRecordActivity>("type" to RechargeRecordActivity.TYPE_SCORE)
                "玩湃惠民卡" -> startActivity<MyCardActivity>()
                "裁判入口" -> startActivity<RefereeWorldListActivity>()
            }
        }

        // Profile data is read before the shop request, so the header fills without waiting on the
        // network.
        showInfo()

        getShopList()


        view!!.findViewById<ViewPager>(R.id.vp_shop).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })


        ll_service.setOnClickListener {
            startActivity<ServiceActivity>()
        }

        ll_about.setOnClickListener {
            try {
                // Reads this app's own versionName to show in the dialog; if the lookup fails, the
                // stack trace is printed and no dialog appears.
                val pi = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)

                requireActivity().alert {
                    title = "应用版本："
                    message = pi.versionName
                    positiveButton("确定"){
                        it.dismiss()
                    }
                    negativeButton("取消"){
                        it.dismiss()
                    }
                }.show()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        clicker_score.setOnClickListener {
            startActivity<RechargeRecordActivity>("type" to 2)
        }
        iv_setting.setOnClickListener {
            startActivity<UserInfoActivity>()
        }
        tv_vip.setOnClickListener {
            startActivity<VipActivity>()
        }
        // Registered here rather than in onCreate, so refresh can only fire after the views it
        // touches have been set up.
        EventBus.getDefault().register(this)


        rv_goods.layoutManager = LinearLayoutManager(requireContext(),RecyclerView.HORIZONTAL,false)
        rv_goods.adapter = wAdapter
        iv_shop.clickDelay {
            // Opens the shop through the installed app when its package is present, otherwise
            // falls back to a browser URL through toWebView.
            if (isAvilible(requireContext(),"com.jingdong.app.mall")) {
                toJingDong()
            } else {
                toWebView(requireContext(), "https://shop.m.jd.com/shop/home?shopId=15995015")
            }
        }
        // Position p indexes goods, which holds at most the five items shown by wAdapter.
        wAdapter.setOnItemClickListener { view, p ->
            startActivity<GoodsDetailActivity>("type" to goods[p].goodsType,"id" to goods[p].commodityId)
        }
        iv_welfare.clickDelay {
            startActivity<WelfareActivity>()
        }
        iv_free.clickDelay {
            startActivity<JoinVipActivity>("type" to 1)
        }
    }

    private val goods = arrayListOf<Commodity>()
    /**
     * Lazy, so it is first built when rv_goods is set up, around the same goods list that showInfo
     * later refills.
     */
    private val wAdapter by lazy {
        WelfareGoodsAdapter(goods)
    }

    /**
     * Incremented once per successful load and baked into page ids, so every load produces a
     * distinct set of ids.
     */
    private var shopLoadCount = 0L

    private fun getShopList() {
        // Errors are swallowed, so a failed request leaves the previous pager and shopList
        // untouched.
        HttpManager.indexOfEx()
                .defaultScheduler()
                .requestByF(this, true, this, success = { _, data ->
                    shopList.clear()
                    shopList.addAll(data ?: arrayListOf())
                    val load = ++shopLoadCount
                    // indexOfEx lists the stores nearest first, so the first page is the nearest one.
                    vp_shop.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
                        override fun getCount() = shopList.size
                        // FragmentPagerAdapter tags its cached fragments by item id, so changing
                        // the high bits per load makes it create fresh fragments rather than reuse
                        // stale ones. Example: load 2, position 1 gives 2·2^32 + 1 = 8589934593.
                        override fun getItemId(position: Int) = (load shl 32) + position
                        // Only the page at position 0 gets true as the second argument.
                        override fun getItem(position: Int) = ShopViewPagerFragment.newInstance(shopList[position], position == 0)
                    }
                },error = { _, _ ->

                })
    }

    /**
     * EventBus handler; code 13 reloads the shop pager, code 14 re-reads the profile data, and any
     * other code is ignored.
     */
    @Subscribe
    fun refresh(e: EmptyEvent) {
        if (e.code == 13) {
            getShopList()
        } else if(e.code == 14){
            showInfo()
        }
    }

    private var homeData: WelfareHomeData? = null

    /**
     * Does nothing when MainActivity has no home data yet, so the views keep their layout defaults
     * until a later code-14 event.
     */
    @SuppressLint("SetTextI18n")
    private fun showInfo(){
        homeData = (requireActivity() as MainActivity).getHomeData()

        homeData?.let {
            iv_avatar.setImageURI(it.userHeadImg)
            tv_name.text = it.userName
            // A member-status value equal to the ordinary-user label shows a join prompt; any
            // other value shows the VIP expiry date.
            tv_vip.text = if ("普通用户" == it.isMember) "成为会员" else "会员有效期至：${it.vipEndTime}"
            tv_coin.text = "${it.wpCoin}"
            tv_score.text = "${it.userIntegral}"

            // The size check makes the referee entry an add-once: the first call takes menus from
            // 11 to 12 items, and later calls see 12 ≠ 11 and skip.
            if (menus.size == names.size && it.referee == 1){
                menus.add(Banner(R.mipmap.caipan,title = "裁判入口"))
                adapter.notifyDataSetChanged()
            }
            goods.clear()
            // Shows at most the first five commodities; fewer are shown as-is.
            goods.addAll(it.commodities.take(5))
            wAdapter.notifyDataSetChanged()

            it.image.myConpons.loadLongImage(requireContext(),iv_coupon)
            it.image.onlineShop.loadLongImage(requireContext(),iv_shop)
            it.image.weeksBenefit.loadLongImage(requireContext(),iv_welfare)
            it.image.todayFree.loadLongImage(requireContext(),iv_free)
        }
    }

    /**
     * Launches a mini-program at a fixed path through the WeChat open SDK, using the release
     * mini-program type.
     */
    fun jumpToWx() {
        val iwxapi = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WX_APP_ID") //第二个参数传应用ID

        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID" // 小程序ID
        req.path = "pages-sub/web/index"
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        iwxapi.sendReq(req)
    }

    /**
     * Builds a list of every installed package name visible to getInstalledPackages, then checks
     * it for an exact match.
     */
    private fun isAvilible(context: Context, packageName:String):Boolean {
        val packageManager = context.packageManager;

        //获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0);
        val pName = ArrayList<String>()

        pinfo?.let {
            for (i in 0 until pinfo.size) {
                /*
                 * getPackageName()：包名；getVersionCode()：版本号；
                 * getVersionName()：版本名；firstInstallTime：首次安装的时间
                 * */
                pName.add(pinfo[i].packageName)
            }

        }


        //判断pName中是否有目标程序的包名，有TRUE，没有FALSE
        return pName.contains(packageName)
    }

    /**
     * Asks for confirmation in a TipDialog first; only onOk fires the VIEW intent with the app's
     * custom-scheme URI, and cancelling does nothing.
     */
    private fun toJingDong(){

        TipDialog().apply {
            arguments = bundleOf("msg" to "即将打开京东，是否继续？")
            setCallback(object : TipDialog.OnClickCallback{
                override fun onOk() {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val content_url = Uri.parse("openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"jshopMain\",\"shopId\":\"15995015\",\"sourceType\":\"homefloor\",\"sourceValue\":\"4384\",\"landPageId\":\"jshop.cx.mobile\"}")
                    intent.data = content_url
                    // NEW_TASK makes the target app open in its own task rather than stacking on
                    // this one.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@DiscoveryFragment.startActivity(intent)
                }

                override fun onCancel() {

                }

            })
        }.showAllowingStateLoss(childFragmentManager, "jump")
    }

    fun toWebView(context: Context, urlHtml: String) {
        if (urlHtml.isEmpty()) return
        if (urlHtml.startsWith("http://") || urlHtml.startsWith("https://")) {
            val intent = Intent()
            intent.data = Uri.parse(urlHtml)
            intent.action = "android.intent.action.VIEW"
            context.startActivity(intent)
        }

    }

    /**
     * Swaps marker icons so only one is highlighted. The previous one is redrawn with the normal
     * background, and the new one with the checked background. Labels are 1-based, e.g. position 2
     * shows "3". position must be a valid index into makers.
     */
    private fun checkMaker(position: Int){
        if (currentMaker != -1){
            val icon = layoutInflater.inflate(R.layout.layout_marker_icon,null)
            icon.findViewById<TextView>(R.id.tv_sort).text = "${currentMaker + 1}"
            icon.findViewById<TextView>(R.id.tv_sort).setBackgroundResource(R.mipmap.marker_normal)
            makers[currentMaker].setIcon(BitmapDescriptorFactory.fromView(icon))
        }
        currentMaker = position
        val icon = layoutInflater.inflate(R.layout.layout_marker_icon,null)
        icon.findViewById<TextView>(R.id.tv_sort).text = "${currentMaker + 1}"
        icon.findViewById<TextView>(R.id.tv_sort).setBackgroundResource(R.mipmap.marker_check)
        makers[currentMaker].setIcon(BitmapDescriptorFactory.fromView(icon))
        // Opening the info window after the icon swap makes it anchor to the newly highlighted
        // marker.
        makers[currentMaker].showInfoWindow()
    }

    /**
     * Keeps the Bundle passed to onCreate; null on a fresh start.
     */
    var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()

    }

    override fun contentViewId(): Int {
       return R.layout.fragment_discovery
    }

    override fun onPause() {
        super.onPause()


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    override fun onLowMemory() {
        super.onLowMemory()

    }

    /**
     * Pairs with the register call in onFirstVisibleToUser, so events stop reaching this fragment
     * once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
