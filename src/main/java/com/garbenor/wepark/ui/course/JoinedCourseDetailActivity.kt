/*
 * Shows a course the user has already registered for, loads the registration details from the
 * server and offers a pay or renew action. initView binds the banner adapter and then calls
 * getDetail. Its success handler stores the result in course, fills the views, appends the banner
 * images and sets the action button's label. The tv_action click handler reads both course and
 * that label, so it relies on getDetail having finished; before that it queries with an empty
 * package id. Both network handlers treat codes 700 and 600 alike: they clear token and userId,
 * call the application's exit and open LoginActivity.
 */
package com.garbenor.wepark.ui.course

import android.annotation.SuppressLint
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.network.entity.JoinedCourse
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.activity_joined_course_deatil.*
import org.jetbrains.anko.startActivity

class JoinedCourseDetailActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_joined_course_deatil

    /**
     * Both extras are read on first access, and the !! throws if the starting intent lacks them.
     */
    private val id: String by lazy { intent.getStringExtra("id")!! }
    private val orderId: String by lazy { intent.getStringExtra("orderId")!! }

    private var course: JoinedCourse? = null

    /**
     * This is the list the banner adapter displays; getDetail appends to it and then notifies the
     * adapter.
     */
    private val bannerImg = arrayListOf<Banner>()
    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }


    override fun initClick() {

        tv_action.clickDelay {
            showDialog()
            // Uses the package id of the loaded registration, or "" if getDetail has not yet
            // succeeded, together with the application's stored coordinates.
            HttpManager.queryCourseInfo(course?.coursePackageId ?: "", WeparkApplication.lat, WeparkApplication.lon)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@JoinedCourseDetailActivity) {
                    override fun isShowToast() = true

                    override fun onSuccess(msg: String?, data: Any?) {
                        val c = data as Course
                        // The registration id is passed on as paymentId. isContinue is true only
                        // when the button reads "续课", which getDetail sets whenever payStatus is
                        // not 1.
                        startActivity<JoinCourseActivity>(
                            "paymentId" to id,
                            "course" to c,
                            "isContinue" to (tv_action.text == "续课")
                        )
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 drop the stored login and send the user to
                        // LoginActivity; any other code falls back to the base handling, which
                        // shows a toast because isShowToast is true.
                        if (code == 700 || code == 600) {
                            SPUtils.instance().remove("token").remove("userId")
                                .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else
                            super.onError(code, msg)
                        // Runs after either branch, so the loading dialog never stays open on
                        // failure.
                        dismissDialog()
                    }

                })
        }
    }

    override fun initView() {
        banner.setAdapter(bannerAdapter)
        getDetail()
    }

    @SuppressLint("SetTextI18n")
    private fun getDetail() {
        HttpManager.registeredData(id, orderId)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this@JoinedCourseDetailActivity) {
                override fun isShowToast() = true

                override fun onSuccess(msg: String?, data: Any?) {
                    // A null result skips all view updates, and the dialog is still dismissed
                    // below.
                    course = data as JoinedCourse?
                    course?.let {
                        // Type 1 hides the validity row. Type 2 hides the bottom bar and shows the
                        // validity period from time. Type 3 hides the class time and bottom bar
                        // and shows a fixed same-day validity text. Any other type yields "",
                        // which hides the tag.
                        val type = when (it.type) {
                            1 -> {
                                mll_class_yxq.gone()
                                "常规班"
                            }
                            2 -> {
                                ll_bottom.gone()
                                mll_class_yxq.visible()
                                mtv_class_yxq.text = it.time
                                "假期班"
                            }
                            3 -> {
                                class_time.gone()
                                ll_bottom.gone()
                                mll_class_yxq.visible()
                                mtv_class_yxq.text = "购买当天有效"
                                "体验班"
                            }
                            else -> ""

                        }
                        tv_address.text = "${it.storeName}(${it.storeAddress})"
                        tv_distance.text = "距离我${it.distance}km"
                        mtvtag.visibility = if (type.isEmpty()) View.GONE else View.VISIBLE
                        mtvtag.text = type
                        // Splits the comma-separated image list, so "a.jpg,b.jpg" becomes two
                        // banners. Items are appended, so this relies on getDetail running once.
                        bannerImg.addAll((it.detailDrawing ?: "").split(",").map { m -> Banner(url = m) })
                        bannerAdapter.notifyDataSetChanged()
                        tv_name.text = it.coursePackageName
                        // Semicolon-separated weekdays such as "1;3;5" are shown as "1、3、5".
                        tv_week.text = it.weeks?.replace(";", "、")
                        tv_time.text = it.courseTimeFrame
                        if (!it.introduceDrawing.isNullOrEmpty()) {
                            it.introduceDrawing.loadLongImage(this@JoinedCourseDetailActivity, iv_introduction)
                        }
                        // A zero amount hides its price line; the member price and coin price
                        // below follow the same rule.
                        if (it.amount == 0.0)
                            tv_price.gone()
                        else
                            tv_price.text = "¥${it.amount}"
                        if (it.vipAmount == 0.0)
                            tv_vip_price.gone()
                        else
                            tv_vip_price.text = SpanBuilder("会员价：¥${it.vipAmount}")
                                .color(this@JoinedCourseDetailActivity, 0, 4, R.color.textColor).build()
                        if (it.wpGold == 0)
                            tv_coin_price.gone()
                        else
                            tv_coin_price.text =
                                SpanBuilder("玩湃币：%d币".format(it.wpGold))
                                    .color(this@JoinedCourseDetailActivity, 0, 4, R.color.textColor).build()
                        // payStatus 1 shows the pay-now label; any other value shows the renew
                        // label that the click handler tests for.
                        tv_action.text = if (it.payStatus == 1) "立即支付" else "续课"
                    }
                    dismissDialog()


                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId")
                            .apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

            })
    }
}
