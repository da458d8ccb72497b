/*
 * Shows the details of one match, fetched by the "id" extra, and lets the user go on to join it.
 * initView attaches the banner adapter and requests the detail. MatchDetailSubscriber then fills
 * the views, bannerImg and match, so the action button works only after a response has set match.
 */
package com.garbenor.wepark.ui.home

import android.content.Intent
import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_match_deatil.*

class MatchDetailActivity : TransparentStatusBarActivity() {
    var match: Match? = null
    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    override fun initClick() {
        tv_action.clickDelay {
            // Does nothing until the subscriber has stored a match.
            match?.let {
                val intent = Intent(this, JoinMatchActivity::class.java)
                intent.putExtra("match", it)
                startActivity(intent)
            }
        }
    }

    // This list is shared with the subscriber, which appends the parsed image URLs and then
    // notifies bannerAdapter.
    val bannerImg = arrayListOf<Banner>()
    val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }
    override fun initView() {
        banner.setAdapter(bannerAdapter)
        getDetail()
    }

    private fun getDetail() {
        HttpManager.queryCompetitionInfo(id, WeparkApplication.lat, WeparkApplication.lon)
            .defaultScheduler()
            .subscribe(MatchDetailSubscriber(this, true, this,this))
    }

    override fun setContentView(): Int {
        return R.layout.activity_match_deatil
    }
}
