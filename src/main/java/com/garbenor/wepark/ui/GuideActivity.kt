/*
 * Shows a swipeable series of guide images whose URLs arrive comma-separated in the "img" intent
 * extra, then opens the login or main screen. initView fills the list the banner adapter reads
 * from. onPageSelected swaps the skip and action views. gotoMainOrLogin picks the next screen and
 * closes this one.
 */
package com.garbenor.wepark.ui

import android.view.View
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.activity_guide.*
import org.jetbrains.anko.startActivity

class GuideActivity :TransparentStatusBarActivity(), OnPageChangeListener {

    override fun setContentView(): Int  = R.layout.activity_guide
    private val data by lazy { intent.getStringExtra("img") ?: "" }

    /**
     * This is the same list the adapter holds, so adding to it and then notifying updates the
     * pages.
     */
    private val bannerImg = ArrayList<Banner>()

    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this@GuideActivity)
    }

    override fun initView() {
        titleBar.gone()
        view_pager.setAdapter(bannerAdapter)
        // one banner per comma-separated image passed in the intent
        bannerImg.addAll(
            data.split(",")
                .map { Banner(url = it) })
        bannerAdapter.notifyDataSetChanged()
        view_pager.addOnPageChangeListener(this)
    }

    override fun initClick() {
    }

    fun gotoMainOrLogin(v : View){
        // A stored userId of -1 leads to login, and any other value opens MainActivity.
        if (SPUtils.instance().getInt("userId") == -1){
            startActivity<LoginActivity>()
        }else{
            startActivity<MainActivity>()
        }
        // Finishing keeps Back from returning to the guide.
        finish()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // With three images, pages 0 and 1 show tv_skip, while page 2 shows tv_action.
        if(position == bannerImg.lastIndex){
            tv_skip.gone()
            tv_action.visible()
        }else{
            tv_skip.visible()
            tv_action.gone()
        }
    }
}
