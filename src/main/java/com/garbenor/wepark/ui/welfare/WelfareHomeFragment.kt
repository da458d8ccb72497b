/*
 * Shows the welfare home tab: user avatar, name, grade, coin and points, up to five commodities in
 * a horizontal list, four image banners, and shortcuts to the related screens. All data comes from
 * the hosting MainActivity through showInfo, which runs once when the tab first becomes visible
 * and again each time an EmptyEvent with code 14 is posted on EventBus. The shop banner checks
 * whether a given app package is installed: if it is, a confirm dialog sends a deep-link intent;
 * otherwise the shop page opens in a browser.
 */
package com.garbenor.wepark.ui.welfare

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.entity.Commodity
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.course.WelfareActivity
import com.garbenor.wepark.ui.home.JoinVipActivity
import com.garbenor.wepark.ui.welfare.adapter.WelfareGoodsAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.fragment_welfare.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class WelfareHomeFragment : BaseFragment() {

    private var homeData: WelfareHomeData? = null

    /**
     * Shared with the adapter, so showInfo refills this same list instead of replacing it, and
     * item clicks index into it by position.
     */
    private val goods = arrayListOf<Commodity>()
    private val adapter by lazy { WelfareGoodsAdapter(goods) }

    override fun contentViewId(): Int {
        return R.layout.fragment_welfare
    }

    /**
     * Registration on EventBus happens here and is undone in onDestroy, so refresh events only
     * arrive after the first visible call.
     */
    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        rv_goods.layoutManager=LinearLayoutManager(requireContext(),RecyclerView.HORIZONTAL,false)
        rv_goods.adapter=adapter

        iv_avatar.clickDelay {
            requireActivity().startActivity<UserInfoActivity>()
        }

        tv_name.clickDelay {
            requireActivity().startActivity<UserInfoActivity>()
        }

        tv_recharge.clickDelay {
            // Started for a result with request code 1, unlike the other shortcuts.
            startActivityForResult(requireActivity().intentFor<RechargeRecordActivity>(), 1)
        }

        tv_record.clickDelay {
            requireActivity().startActivity<CoinRecordActivity>()
        }

        tv_coupon.clickDelay {
            requireActivity().startActivity<CouponActivity>()
        }

        iv_coupon.clickDelay {
            requireActivity().startActivity<CouponActivity>()
        }

        iv_shop.clickDelay {
            if (isAvilible(requireContext(),"com.jingdong.app.mall")){
                toJingDong()
            }else{
                toWebView(requireContext(),"https://shop.m.jd.com/shop/home?shopId=15995015")
            }
        }

        showInfo()

        // Position i in the adapter matches goods[i], so the clicked item's goodsType and
        // commodityId travel as the "type" and "id" extras.
        adapter.setOnItemClickListener { _, i ->
            requireActivity().startActivity<GoodsDetailActivity>(
                "type" to goods[i].goodsType,
                "id" to goods[i].commodityId
            )
        }

        iv_welfare.clickDelay {
            requireActivity().startActivity<WelfareActivity>()
        }

        iv_free.clickDelay{
            requireActivity().startActivity<JoinVipActivity>("type" to 1)
        }
    }

    private fun toJingDong() {
        // The deep link is only sent after the user confirms, and cancelling does nothing.
        TipDialog().apply {
            arguments = bundleOf("msg" to "即将打开京东，是否继续？")
            setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    val uri: Uri =
                        Uri.parse("openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"jshopMain\",\"shopId\":\"15995015\",\"sourceType\":\"homefloor\",\"sourceValue\":\"4384\",\"landPageId\":\"jshop.cx.mobile\"}")
                    intent.data = uri
                    // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
                    intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                    this@WelfareHomeFragment.startActivity(intent)
                }

                override fun onCancel() {
                }

            })
        }.run {
            showAllowingStateLoss(childFragmentManager,"jump")
        }
    }

    fun toWebView(context: Context, urlHtml: String) {
        // An empty URL, or any scheme other than http or https, is dropped without opening
        // anything.
        if (urlHtml.isEmpty()) {
            return
        }
        if (urlHtml.startsWith("http://") || urlHtml.startsWith("https://")) {
            val intent = Intent().apply {
                data = Uri.parse(urlHtml)
                action = Intent.ACTION_VIEW
            }
            context.startActivity(intent)
        }
    }

    private fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager

        // Flag 0 asks only for basic package info; the names are gathered and then searched for an
        // exact match.
        val pinfo = packageManager.getInstalledPackages(0)
        val pName = ArrayList<String>()

        for (i in pinfo.indices) {
            val pn = pinfo[i].packageName
            pName.add(pn)
        }
        return pName.contains(packageName)
    }

    @Subscribe
    fun refreshUser(e: EmptyEvent) {
        // Only code 14 causes a refresh, and other EmptyEvent codes are ignored.
        if (e.code == 14) {
            showInfo()
        }
    }

    private fun showInfo() {
        // The cast requires this fragment to be hosted by MainActivity; if getHomeData returns
        // null, the views stay as they were.
        val activity = requireActivity() as MainActivity
        homeData = activity.getHomeData()
        homeData?.run {
            iv_avatar.setImageURI(userHeadImg)
            tv_name.text = userName
            tv_grade.text = isMember
            tv_coin.text = "玩渃币 ${wpCoin}"
            tv_score.text = "会员积分 ${userIntegral}"

            goods.clear()
            // The list is capped at five: with 8 commodities, only the items at indices 0 to 4 are
            // shown.
            goods.addAll(commodities.take(5))
            adapter.notifyDataSetChanged()

            image.myConpons.loadLongImage(requireContext(),iv_coupon)
            image.onlineShop.loadLongImage(requireContext(),iv_shop)
            image.weeksBenefit.loadLongImage(requireContext(),iv_welfare)
            image.todayFree.loadLongImage(requireContext(),iv_free)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
