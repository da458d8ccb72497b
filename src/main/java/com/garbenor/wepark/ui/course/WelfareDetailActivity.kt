/*
 * Shows the detail screen for a discounted course package and lets the user move on to sign up for
 * it. When the view is set up, the screen fetches the package using the "id" intent extra. It then
 * fills the banner and the text fields, and picks a price layout by package type. It also stores
 * the package's discount id and class hours in fields. The action button reads that stored id to
 * query the course, then opens JoinCourseActivity. Both requests handle codes 700 and 600 the same
 * way: they clear the stored login and open LoginActivity.
 */
package com.garbenor.wepark.ui.course

import android.graphics.Paint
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
import com.garbenor.wepark.network.entity.WelfareDetail
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.activity_course_deatil.*
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class WelfareDetailActivity :TransparentStatusBarActivity(){
    /**
     * Class hours copied from the detail response and forwarded to JoinCourseActivity. It stays 0
     * until the detail loads.
     */
    var courseCount:Int = 0
    /**
     * Set only by a successful detail load. While it is null, tapping the action button does
     * nothing.
     */
    var courseId:String? = null
    private val id: String by lazy {
        // A missing extra becomes an empty string, and the detail request is still sent with it.
        intent.getStringExtra("id")?:""
    }
    /**
     * The adapter shares this list. It is filled in place and followed by notifyDataSetChanged so
     * the banner shows the new items.
     */
    val bannerImg = arrayListOf<Banner>()
    val bannerAdapter by lazy{ HomeBannerAdapter(bannerImg, this) }

    override fun setContentView(): Int =R.layout.activity_course_deatil

    override fun initClick() {
        tv_action.clickDelay {
            //查询课程信息后跳转报名
            courseId?.let {
                // The dialog is shown before the request, and both onSuccess and onError dismiss
                // it.
                showDialog()
                HttpManager.queryCourseInfo(it, WeparkApplication.lat,WeparkApplication.lon)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@WelfareDetailActivity) {
                        override fun isShowToast(): Boolean =true

                        override fun onSuccess(msg: String?, data: Any?) {
                            // Sends the fetched course together with the class hours taken from
                            // the detail response, not from this course.
                            startActivity<JoinCourseActivity>("course" to data as Course?,"courseCount" to courseCount)
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            // Codes 700 and 600 mean the login has expired. Token and userId are
                            // removed from preferences, the application's exit() is called, and
                            // LoginActivity is started. Any other code falls back to the base
                            // subscriber's handling.
                            if (code == 700 || code == 600) {
                                //登录失效
                                SPUtils.instance()
                                    .remove("token")
                                    .remove("userId")
                                    .apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else {
                                super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
            }
        }
    }

    override fun initView() {
        banner.setAdapter(bannerAdapter)

        mtvtag.gone()
        // The detail is requested once, when the view is set up.
        getDetail()
    }

    private fun getDetail(){
        HttpManager.discountCourseDatas(id,WeparkApplication.lat,WeparkApplication.lon)
                .defaultScheduler()
                .subscribe(object: ResultDataSubscriber<Any>(this){
                    override fun isShowToast(): Boolean=true

                    override fun onSuccess(msg: String?, data: Any?) {
                        (data as WelfareDetail?)?.let {
                            courseId =it.coursePackageDiscountId
                            // detailDrawing holds comma-separated image URLs, one Banner per
                            // piece. For example, "a.jpg,b.jpg" gives two banners.
                            bannerImg.addAll(it.detailDrawing.orEmpty().split(",").map {
                                Banner(url = it)
                            })
                            bannerAdapter.notifyDataSetChanged()

                            tv_name.text = it.coursePackageName
                            tv_address.text = it.storeNameAddr

                            tv_distance.text = "距离我${it.distance}km"

                            courseCount = it.classHours
                            tv_course_count.text = "${it.classHours}课时"

                            tv_week.text =it.weekTime

                            tv_time.text=it.time

                            // The long introduction image is loaded only when a drawing value is
                            // present.
                            if(!it.introduceDrawing.isNullOrEmpty()){
                                loadLongImage(it.introduceDrawing, this@WelfareDetailActivity,iv_introduction)
                            }
                            //1折扣2节假日
                            when(it.type){
                                1->{
                                    // Type 1 with null or zero free hours shows the discount price
                                    // as the main price and the cost price grey and struck
                                    // through, and hides the coin price. For example,
                                    // discountPrice 99.0 and costPrice 199.0 show "¥99.0" and a
                                    // struck-out "¥199.0".
                                    if((it.freeClassHours?:0)==0){
                                        tv_price.text =String.format("¥%s",it.discountPrice)
                                        tv_coin_price.gone()

                                        tv_vip_price.text =String.format("¥%s",it.costPrice)
                                        tv_vip_price.setTextColorResource(R.color.textColor99)
                                        tv_vip_price.paintFlags = tv_vip_price.paintFlags or (Paint.STRIKE_THRU_TEXT_FLAG)
                                    }else{
                                        // Free hours that are not zero show the extra class-hours
                                        // row and use the cost price as the main price. The member
                                        // price and coin price are each hidden when they are zero.
                                        cl_course_count_additional.visible()
                                        tv_course_count_additional.text = "${it.freeClassHours}课时"

                                        tv_price.text =String.format("¥%s",it.costPrice)
                                        if(it.discountPrice==0.0){
                                            tv_vip_price.gone()
                                        }else{
                                            // The span colours characters 0 to 4, which is exactly
                                            // the four-character label before the amount. The same
                                            // holds for the coin label below.
                                            tv_vip_price.text = SpanBuilder(String.format("会员价：¥%s",it.discountPrice))
                                                .color(this@WelfareDetailActivity,0,4,R.color.textColor)
                                                .build()
                                        }
                                        if(it.wanpaiGold==0){
                                            tv_coin_price.gone()
                                        }else{
                                            tv_coin_price.text = SpanBuilder(String.format("玩湃币：%d币",it.wanpaiGold))
                                                .color(this@WelfareDetailActivity,0,4,R.color.textColor)
                                                .build()
                                        }
                                    }
                                }
                                2->{
                                    // Type 2 shows the validity row with holiTime and uses the
                                    // same struck-through layout as type 1 without free hours. Any
                                    // other type leaves the price views as the layout defines
                                    // them.
                                    mll_class_yxq.visible()
                                    mtv_class_yxq.text = it.holiTime

                                    tv_price.text =String.format("¥%s",it.discountPrice)
                                    tv_coin_price.gone()
                                    tv_vip_price.text =String.format("¥%s",it.costPrice)

                                    tv_vip_price.setTextColorResource(R.color.textColor99)
                                    tv_vip_price.paintFlags = tv_vip_price.paintFlags or (Paint.STRIKE_THRU_TEXT_FLAG)
                                }
                            }
                        }
                        // Runs even when data is null, so the dialog never stays open after a
                        // response.
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Same expired-login handling as the course query: codes 700 and 600 clear
                        // token and userId and open LoginActivity.
                        if (code == 700 || code == 600) {
                            //登录失效
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId")
                                .apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }
                })
    }
}
