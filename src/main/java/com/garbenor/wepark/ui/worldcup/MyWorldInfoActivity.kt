/*
 * Shows one WorldCupBean record fetched by the id passed in the intent, and lets the user cancel
 * it. initView attaches the banner and student adapters to their backing lists and then makes a
 * single request through getData. The success callback fills both lists, formats the fields and
 * the price, and sets the state of the action button. initClick puts a confirmation dialog on that
 * button; confirming sends the cancel request, and on success it posts an event and disables the
 * button. For both requests, error codes 700 and 600 clear the stored token and userId and open
 * the login screen.
 */
package com.garbenor.wepark.ui.worldcup

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.StudentQrAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_my_world_detail.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.startActivity

class MyWorldInfoActivity : TransparentStatusBarActivity() {
    /**
     * A missing "id" extra becomes an empty string, so the requests still run with that value
     * instead of failing on null.
     */
    private val id by lazy { intent.getStringExtra("id") ?: "" }
    private val bannerImg = ArrayList<Banner>()
    private val bannerAdapter by lazy { HomeBannerAdapter(bannerImg, this) }
    private val students = ArrayList<Student>()
    /**
     * The adapter shares the students list, so adding to the list and then calling
     * notifyDataSetChanged is how rows appear.
     */
    private val studentAdapter = StudentQrAdapter(students)

    override fun setContentView(): Int = R.layout.activity_my_world_detail

    /**
     * The adapters are attached before getData runs, so the notify calls in the callback reach
     * views that are already bound.
     */
    override fun initView() {
        banner.setAdapter(bannerAdapter)
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter
        getData()
    }

    private fun getData() {
        HttpManager.getMyWorldCupInfo(id).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<WorldCupBean>(this) {
                // When data is null, no field is filled and only the loading dialog is dismissed.
                override fun onSuccess(msg: String?, data: WorldCupBean?) {
                    data?.let {
                        // Status 2 to 4 disables the button and shows the server's stateStr. Any
                        // other status keeps the button enabled unless the start is less than a
                        // day away.
                        when(it.status) {
                            in 2..4 -> {
                                tv_action.isEnabled = false
                                tv_action.setBackgroundColorResource(R.color.disableColor)
                                tv_action.text = it.stateStr
                            }
                            else -> {
                                // Subtracting the current time from the parsed start gives the
                                // milliseconds left, compared with 86,400,000. For example, a
                                // start 10 hours away gives 36,000,000, so the button is disabled.
                                // A start already in the past gives a negative value, which also
                                // disables it.
                                if (it.startTime.parserTime("yyyy-MM-dd HH:mm") - System.currentTimeMillis() < 24* 60 * 60 * 1000) {
                                    tv_action.text = "取消"
                                    tv_action.isEnabled = false
                                    tv_action.setBackgroundColorResource(R.color.disableColor)
                                }
                            }
                        }
                        // The button is shown in every branch once data is present.
                        tv_action.visible()
                        val sb= StringBuffer()
                        it.storeInfos?.let {
                            // Store names are joined with commas and no trailing comma, so names A
                            // and B give "A,B".
                            for(i in 0 until it.size) {
                                if(i==it.size-1)
                                     sb.append(it[i].name)
                                else
                                     sb.append(it[i].name+",")
                            }
                            tv_shops.text=sb
                            // The "more" link appears only when the joined text is over 20
                            // characters. Its dialog receives the full string together with type
                            // 4.
                            if(sb.length>20){
                                mtvcheckmore.visible()
                                mtvcheckmore.clickDelay {
                                    CheckShopsDialog().apply {
                                        arguments= bundleOf("shopinfo" to sb.toString(),"type" to 4)
                                    }.showAllowingStateLoss(
                                        supportFragmentManager,"checkshops")

                                }
                            }else{
                                mtvcheckmore.gone()
                            }

                        }
                        // infoImg is a comma-separated list, and each piece becomes one Banner
                        // URL. Items are added to the list without clearing it, which works
                        // because getData runs once.
                        bannerImg.addAll(it.infoImg.split(",").map{ Banner(url = it) })
                        bannerAdapter.notifyDataSetChanged()
                        banner.setCurrentItem(1)
                        tv_name.text = it.name
                        tv_hot.text = it.heat.toString()
                        // The deadline falls back to endTime when registrationClosingTime is null
                        // or empty.
                        tv_deadline.text=if (it.registrationClosingTime.isNullOrEmpty()) it.endTime else it.registrationClosingTime
                        tv_start_time.text = it.startTime
                        tv_end_time.text = it.endTime
                        tv_age.text = "${it.age}岁"
                        tv_sex.text = it.joinSex
                        tv_city.text = "${it.province}|${it.city}"
                        tv_play_address.text = it.address
                        students.addAll(it.participants ?: ArrayList())
                        studentAdapter.notifyDataSetChanged()
                        // payType 0 is free. Types 1 and 2 show currency with two decimals. Types
                        // 3 and 4 show whole units, truncated by toInt. Any other value leaves
                        // both price views unchanged.
                        when(it.payType) {
                            0 -> {
                                tv_price.text="免费"
                                tv_total.text="免费"
                            }
                            1, 2 -> {
                                // A null unitPrice counts as 0.0 and a null participant list
                                // counts as zero people. For example, 25.5 with 3 participants
                                // shows a total of 76.50.
                                tv_price.text = String.format("¥%.2f/人", it.unitPrice ?: 0.0)
                                tv_total.text = String.format("合计：¥%.2f", (it.unitPrice ?: 0.0) * (it.participants?.size ?: 0))
                            }
                            3 -> {
                                tv_price.text = String.format("%d玩渼币/人", (it.unitPrice ?: 0.0).toInt())
                                // The product is truncated after multiplying, so 25.5 × 3 = 76.5
                                // is shown as 76.
                                tv_total.text = String.format("合计：%d玩渼币", ((it.unitPrice ?: 0.0) * (it.participants?.size ?: 0)).toInt())
                            }
                            4 -> {
                                tv_price.text = String.format("%d课时/人", (it.unitPrice ?: 0.0).toInt())
                                tv_total.text = String.format("合计：%d课时", ((it.unitPrice ?: 0.0) * (it.participants?.size ?: 0)).toInt())
                            }
                        }
                        tv_introduce.text = it.intro
                        it.content?.let {
                            // The WebView is configured and loaded only when content is non-empty.
                            if (it.isNotEmpty()) {
                                webView.settings.apply {
                                    javaScriptEnabled = true // 支持javascript
                                    javaScriptCanOpenWindowsAutomatically = true // 设置允许JS弹窗
                                    defaultTextEncodingName = "utf-8"
                                    domStorageEnabled = true
                                }
                                webView.webChromeClient = object : WebChromeClient() {}
                                webView.webViewClient = object : WebViewClient() {}
                                // The content is appended after a fixed head that sets the
                                // viewport and limits images and the body to the screen width. It
                                // loads with a null base URL.
                                webView.loadDataWithBaseURL(null,"<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>" + it,"text/html", "utf-8",null)
                            }
                        }
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                // Codes 700 and 600 clear the token and userId, call exit on the application, and
                // start LoginActivity. Any other code goes to the default handler, which shows a
                // toast because isShowToast returns true.
                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    // The loading dialog is dismissed on both error paths.
                    dismissDialog()
                }
            })
    }

    /**
     * The button asks for confirmation first. Only onOk sends the request, and onCancel does
     * nothing.
     */
    override fun initClick() {
        tv_action.clickDelay {
            val dialog = TipDialog()
            dialog.arguments = bundleOf("msg" to "是否确认取消？")
            dialog.setCallback(object: TipDialog.OnClickCallback {
                override fun onCancel() {}

                override fun onOk() {
                    HttpManager.cancelMyWorldCup(id).defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Any>(this@MyWorldInfoActivity) {
                            override fun onSuccess(msg: String?, data: Any?) {
                                // EmptyEvent(14) is posted before the button changes, so other
                                // subscribers learn of the cancellation right away.
                                EventBus.getDefault().post(EmptyEvent(14))
                                // The button is disabled and relabelled in place instead of
                                // reloading the record.
                                tv_action.isEnabled = false
                                tv_action.setBackgroundColorResource(R.color.disableColor)
                                tv_action.text = "已取消"
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean  = true

                            // This repeats the error handling of getData, so both requests react
                            // the same way to codes 700 and 600.
                            override fun onError(code: Int, msg: String) {
                                if (code == 700 || code == 600) {
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                } else {
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
                }
            })
            dialog.show(supportFragmentManager, "cancel")
        }
    }


}
