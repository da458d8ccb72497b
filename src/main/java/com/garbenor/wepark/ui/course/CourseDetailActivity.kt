/*
 * Shows one course's details. initView attaches the banner adapter, then getDetail requests course
 * info using the intent's "id" and the application's lat/lon. The success callback stores the
 * Course and fills the tag, banner, schedule, introduction image and price views from it. The two
 * click handlers read that stored Course later, so taps before the response arrives do nothing. An
 * EmptyEvent with code 5 finishes the screen, and error codes 700 or 600 clear the saved login
 * keys and open LoginActivity.
 */
package com.garbenor.wepark.ui.course

import android.graphics.Paint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.MapTypeDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.ThirdPartyMapsGuide
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class CourseDetailActivity : TransparentStatusBarActivity() {

    /**
     * Null until getDetail succeeds; both click handlers read it and ignore taps while it is null.
     */
    private var course: Course? = null

    /**
     * Falls back to an empty string when the extra is absent, and that value is still sent to
     * queryCourseInfo.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }

    override fun setContentView(): Int = R.layout.activity_course_deatil

    /**
     * The same list instance backs bannerAdapter, so appending here and calling
     * notifyDataSetChanged is how new images reach the banner.
     */
    private val bannerImg = arrayListOf<Banner>()

    private val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }

    override fun initClick() {
        // Navigation is offered only when the course has a non-empty latitude; the dialog result
        // then chooses which map app receives the store name and coordinates.
        findViewById<TextView>(R.id.tv_address).clickDelay {
            course?.let {
                if (it.lat.isNotEmpty()) {
                    MapTypeDialog().apply {
                        callback = object : StringCallback {
                            override fun onResult(rst: String) {
                                if (rst == "b")
                                    ThirdPartyMapsGuide.goToBaiduActivity(
                                        this@CourseDetailActivity,
                                        it.storeName,
                                        it.lon.toDouble(),
                                        it.lat.toDouble()
                                    )
                                else if (rst == "a")
                                    ThirdPartyMapsGuide.goToGaoDeMap(
                                        this@CourseDetailActivity,
                                        it.storeName,
                                        it.lon,
                                        it.lat
                                    )
                                else
                                    ThirdPartyMapsGuide.goToTencentMap(
                                        this@CourseDetailActivity,
                                        it.storeName,
                                        it.lon.toDouble(),
                                        it.lat.toDouble()
                                    )
                            }
                        }
                    }.showAllowingStateLoss(supportFragmentManager, "map")
                }
            }
        }
        findViewById<TextView>(R.id.tv_action).clickDelay {
            course?.let {
                // Hands the whole loaded Course to JoinCourseActivity under the "course" extra.
                startActivity<JoinCourseActivity>("course" to it)
            }
        }
    }

    override fun initView() {
        // The adapter is set before getDetail runs because the success path only appends to
        // bannerImg and notifies it.
        findViewById<com.garbenor.wepark.views.HomeBanner>(R.id.banner).setAdapter(bannerAdapter)
        getDetail()
        // Paired with the unregister in onDestroy, since EventBus keeps a reference to every
        // registered subscriber.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onSwitch(e: EmptyEvent) {
        // Only code 5 closes this screen; any other code is ignored here.
        if (e.code == 5) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getDetail() {
        HttpManager.queryCourseInfo(
            id,
            WeparkApplication.lat,
            WeparkApplication.lon
        ).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this) {
                override fun onSuccess(msg: String?, data: Any?) {
                    // The cast assumes the response data is a Course or null; with null nothing
                    // below is filled, but the dialog is still dismissed.
                    course = data as Course?
                    course?.let {
                        // type picks the tag text and the rows shown: 1 hides the validity row; 2
                        // shows it with the course time; 3 hides the class-time block and shows
                        // fixed same-day validity text; null gives null and any other value gives
                        // an empty string.
                        findViewById<TextView>(R.id.mtvtag).text = when (it.type) {
                            null -> null
                            1 -> {
                                findViewById<RelativeLayout>(R.id.mll_class_yxq).gone()
                                "常规班"
                            }
                            2 -> {
                                findViewById<RelativeLayout>(R.id.mll_class_yxq).visible()
                                findViewById<TextView>(R.id.mtv_class_yxq).text = it.time
                                "假期班"
                            }
                            3 -> {
                                findViewById<ConstraintLayout>(R.id.class_time).gone()
                                findViewById<RelativeLayout>(R.id.mll_class_yxq).visible()
                                findViewById<TextView>(R.id.mtv_class_yxq).text = "购买当天有效"
                                "体验班"
                            }
                            else -> {
                                ""
                            }
                        }.apply {
                            // Hides the tag when the chosen text is null or empty, so for example
                            // type 4 yields "" and the tag disappears.
                            findViewById<TextView>(R.id.mtvtag).visibility=if (this.isNullOrEmpty()){
                                View.GONE
                            }else{
                                View.VISIBLE
                            }
                        }

                        // detailDrawing is split on commas, so "a.jpg,b.jpg" becomes two Banners.
                        // They are appended to whatever the list already holds.
                        bannerImg.addAll(it.detailDrawing.split(",").map { m -> Banner(url = m) })
                        bannerAdapter.notifyDataSetChanged()
                        findViewById<com.garbenor.wepark.views.HomeBanner>(R.id.banner).setCurrentItem(1)
                        findViewById<TextView>(R.id.tv_name).text = it.name
                        findViewById<TextView>(R.id.tv_address).text =
                                "${it.storeName}(${it.storeAddress})"
                        findViewById<TextView>(R.id.tv_distance).text = "距离我${it.distance}km"
                        // Weekdays are joined with "、", so ["一","三"] shows as "每一、三".
                        findViewById<TextView>(R.id.tv_week).text = "每${it.weeks.joinToString("、") { w -> w }}"
                        // When times is null, the time text keeps its layout value.
                        it.times?.let {
                            findViewById<TextView>(R.id.tv_time).text = it.joinToString(" | ")
                        }
                        //课程介绍
                        it.introduceDrawing?.takeIf { d -> d.isNotEmpty() }?.loadLongImage(this@CourseDetailActivity, findViewById(R.id.iv_introduction))
                        // Prices come only from the first entry of list. If the list is empty,
                        // every price view stays as laid out.
                        it.list.firstOrNull()?.run {
                            // A coin price of 0 hides the coin line. Otherwise the first four
                            // characters, the label, are coloured textColor.
                            if (playPaiCoin == 0) {
                                findViewById<TextView>(R.id.tv_coin_price).gone()
                            } else {
                                findViewById<TextView>(R.id.tv_coin_price).text =
                                    SpanBuilder("玩湃币：${playPaiCoin}币").color(
                                        this@CourseDetailActivity,
                                        0,
                                        4,
                                        R.color.textColor
                                    ).build()
                            }
                            // A null or 0.0 payment price hides both the sale price and the
                            // secondary price view.
                            if (paymentPrice == 0.0 || paymentPrice == null) {
                                findViewById<TextView>(R.id.tv_price).gone()
                                findViewById<TextView>(R.id.tv_vip_price).gone()
                            } else {
                                //售价
                                findViewById<TextView>(R.id.tv_price).text =
                                    "¥${paymentPrice}"
                                // A null vipPrice counts as 0.0. With payment 80, vip 100 and
                                // original 120, the original "¥120" is shown grey and struck
                                // through. With payment 80 and vip 60, the else branch shows
                                // "会员价：¥60" instead.
                                if (paymentPrice!! <= (vipPrice ?: 0.0)) {
                                    //普通
                                    if ((originalPrice ?: 0.0) == 0.0 || originalPrice == paymentPrice) {
                                        findViewById<TextView>(R.id.tv_vip_price).gone()
                                    } else {
                                        //原价
                                        findViewById<TextView>(R.id.tv_vip_price).text =
                                            "¥${originalPrice}"
                                        findViewById<TextView>(R.id.tv_vip_price).textColorResource =
                                            R.color.textColor66
                                        // OR-ing adds the strikethrough flag while keeping the
                                        // view's existing paint flags.
                                        findViewById<TextView>(R.id.tv_vip_price).paintFlags =
                                            findViewById<TextView>(R.id.tv_vip_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                                    }
                                } else {
                                    //会员
                                    if ((vipPrice ?: 0.0) == 0.0) {
                                        findViewById<TextView>(R.id.tv_vip_price).gone()
                                    } else {
                                        //会员价
                                        findViewById<TextView>(R.id.tv_vip_price).text =
                                            SpanBuilder("会员价：¥${vipPrice}").color(
                                                this@CourseDetailActivity,
                                                0,
                                                4,
                                                R.color.textColor
                                            ).build()
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the views are filled, whether or not data was null.
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // 700 and 600 are handled as a lost session: the token and userId preferences
                    // are removed, the application's exit() is called and LoginActivity is opened.
                    // Other codes fall back to the superclass handling.
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId")
                            .apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    // Dismisses the dialog on both error branches.
                    dismissDialog()
                }
            })
    }

}
