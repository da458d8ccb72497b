/*
 * Shows one course goods item passed in the intent under "data", lets the user choose students,
 * and redeems the item for points, cash or both. initView fills the banner, price, counters and
 * HTML description from the GoodsDetail, registers the activity as a PayListener and asks the
 * server for a default student to prefill the list. Tapping the action button opens a confirmation
 * dialog whose totals are the per-item price times the number of chosen students. Mixed and cash
 * items then go through PayDialog before doExchange, while points items are redeemed at once.
 * Payment outcomes come back through the PayListener callbacks and open PayResultActivity, and
 * onDestroy unregisters the listener.
 */
package com.garbenor.wepark.ui.welfare

import android.app.Activity
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseStudentDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.DefaultData
import com.garbenor.wepark.network.entity.GoodsDetail
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.PayResultActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil
import kotlinx.android.synthetic.main.activity_course_goods_deatil.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CourseGoodsDetailActivity:TransparentStatusBarActivity(),PayListener {
    /**
     * Read lazily from the launching intent, so it is null when no "data" extra was sent; every
     * use below falls back to an empty id, 0 or 0.0 in that case.
     */
    private val goods: GoodsDetail? by lazy { intent.getParcelableExtra<GoodsDetail>("data") }
    override fun setContentView(): Int {
        return R.layout.activity_course_goods_deatil
    }

    override fun initClick() {
        tv_action.setOnClickListener {
            // Confirmation is blocked until at least one student is in the list, because every
            // total and the redemption count are multiplied by students.size.
            if (students.isEmpty())
                myToast("请选择报名运动营成员")
            else
                showExchangeDialog()
        }

        studentAdapter.setDelCallback(object :StringCallback{
            override fun onResult(rst: String) {
                // The adapter reports the row as a string, which is parsed back into the index to
                // remove; the whole list is redrawn because positions after it shift.
                students.removeAt(rst.toInt())
                studentAdapter.notifyDataSetChanged()
            }
        })

        tv_add_student.clickDelay {
            ChooseStudentDialog.show(supportFragmentManager,1,students,object :ChooseStudentDialog.ResultCallback{
                override fun checked(list: List<Student>) {
                    // The dialog returns the complete selection, so the list is replaced rather
                    // than appended to, which avoids duplicates.
                    students.clear()
                    students.addAll(list)
                    studentAdapter.notifyDataSetChanged()
                }

            },goods?.perLimit)
        }
    }


    /**
     * The adapter holds this same list instance, so every mutation must be followed by a notify
     * call for the rows to update.
     */
    val students = ArrayList<Student>()
    val studentAdapter = StudentAdapter(students,2)
    private val bannerImg = ArrayList<Banner>()
    /**
     * Lazy because the adapter needs the activity as a context, which is not ready at field
     * initialisation.
     */
    private val bannerAdapter: HomeBannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this)
    }
    override fun initView() {
        banner.setAdapter(bannerAdapter)
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter
        val settings = webView.settings
        // JavaScript and DOM storage are switched on so that the rich HTML in the goods contents
        // can run its scripts and storage.
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.defaultTextEncodingName = "utf-8"
        settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {

        }
        webView.webViewClient = object : WebViewClient() {

        }

        PayUtil.addPayListener(this)
        goods?.let {
            // A null picture list leaves the banner empty rather than failing.
            val arrayList = it.pics?:ArrayList()
            bannerImg.addAll(arrayList.map { str-> Banner(url = str) })
            bannerAdapter.notifyDataSetChanged()
            banner.setCurrentItem(1)
            tv_name.text = it.goodName



            // Type 2 shows both parts, for example "50积分+¥10.0"; type 3 shows only cash; any other
            // type, including null, shows only points.
            tv_price.text = buildString {
                when(it.exchangeType){
                    2 ->//混合兑换
                        append("${it.integral}积分+¥${it.cash}")
                    3 ->//现金兑换
                        append("¥${it.cash}")
                    else ->//积分兑换
                        append("${it.integral}积分")
                }
            }
            tv_range.text = "${it.usage}|${it.belongs}"
            tv_value.text = "价值：¥${it.cost}"

            // Colouring starts at index 3, right after the three-character label, so only the
            // number is highlighted: "已换：12" colours indices 3 to 5.
            SpanBuilder("已换：${it.redeemedNum}")
                .color(this,3, "已换：${it.redeemedNum}".length,R.color.colorPrimary)
                .build().let {span-> tv_sold.text = span }

            SpanBuilder("仅剩：${it.residueNum}")
                .color(this,3, "仅剩：${it.residueNum}".length,R.color.colorPrimary)
                .build().let {span-> tv_last.text = span }

            // This label is five characters long, so colouring starts at index 5.
            SpanBuilder("每人限领：${it.perLimit}")
                .color(this,5, "每人限领：${it.perLimit}".length,R.color.colorPrimary)
                .build().let {span-> tv_limit.text = span }

            // Bolds the first four characters, the label, and leaves the date range plain.
            tv_deadline.text = SpanBuilder("有效期：${it.startTime}至${it.endTime}").bold(0,4).build()
            // The course-hours row is hidden only when the server sends exactly "0".
            if(it.courseHours=="0")
                tv_course_count.gone()
            else
                tv_course_count.text = SpanBuilder("包含： ${it.courseHours}课时").bold(0,3).build()


            // The contents are wrapped in a head with a device-width viewport and CSS that caps
            // images and the body at 100% width, so wide images scale to the screen instead of
            // overflowing.
            webView.loadDataWithBaseURL(null, "<html><head>"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />"
                    +"<style>img{max-width:100% !important;height:auto !important;}</style>"
                    +"<style>body{max-width:100% !important;}</style>"
                    + "</head><body>" + it.contents, "text/html",
                "utf-8", null)

        }



        PayUtil.addPayListener(this)
        getDefaultStu()
    }






    private fun getDefaultStu(){
        // Asks the server for a default student for this goods id; the id is sent as an empty
        // string when goods is null.
        defaultScheduler(HttpManager.goodsOfCourseStore(1,goods?.goodId?:""))
            .subscribe(object :ResultDataSubscriber<DefaultData>(this){
                override fun onSuccess(msg: String?, data: DefaultData?) {
                    // A student is added only when the response carries a non-empty stuId, and the
                    // same values fill both the stu-prefixed and the plain name, age and phone
                    // fields.
                    if (!data?.stuId.isNullOrEmpty()){
                        students.add(
                            Student(
                                stuAge = data?.stuAge,
                                stuId = data?.stuId,
                                stuName = data?.stuName,
                                stuPhone = data?.stuPhone,
                                name = data?.stuName, age = data?.stuAge, phone = data?.stuPhone

                            )
                        )
                        studentAdapter.notifyDataSetChanged()
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 are handled as an expired login: the stored token and
                    // userId are cleared, the application exits and LoginActivity is started.
                    if (code == 700 || code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else
                        super.onError(code, msg)
                    dismissDialog()
                }

            })
    }



    private fun showExchangeDialog(){
        TipDialog().apply {
            // Totals scale with the student count; with 50 points, ¥10.0 and two students, a type
            // 2 item reads "100积分和¥20.0".
            val num = buildString {
                when(goods?.exchangeType){
                    2->{
                        append("${(goods?.integral?:0)*students.size}积分和¥${(goods?.cash?:0.0)*students.size}")
                    }
                    3->{
                        append("¥${(goods?.cash?:0.0)*students.size}")
                    }
                    else->{
                        append("${(goods?.integral?:0)*students.size}积分")
                    }
                }
            }
            val msg = "确认消耗${num}兑换此商品吗？"
            // Colouring runs from index 4, just past the four-character prefix "确认消耗", to
            // num.length + 4, so only the amount is highlighted.
            arguments = bundleOf("ok" to "确认","cancel" to "取消","msg" to SpanBuilder(msg).color(this@CourseGoodsDetailActivity,4,num.length+4,
                R.color.colorPrimary).build())
            showAllowingStateLoss(supportFragmentManager,"pay")

            setCallback(object :TipDialog.OnClickCallback{
                override fun onOk() {
                    // Mixed (type 2) and cash (type 3) exchange go through the payment dialog.
                    // Other types redeem at once with a null payType.
                    if(goods?.exchangeType==2||goods?.exchangeType==3) showPayDialog() else doExchange(null)
                }

                override fun onCancel() {
                }

            })
        }

    }



    private fun showPayDialog(){
        // The dialog is given the total cash for all students, and its string result is parsed
        // into the pay type passed to doExchange.
        PayDialog.show(supportFragmentManager,callback = object :StringCallback{
            override fun onResult(rst: String) {
                doExchange(rst.toInt())
            }

        },price = (goods?.cash?:0.0)*students.size,isVip = false)
    }

    /**
     * payType is null for points-only redemption; student ids are sent comma-joined, with an empty
     * entry for any student whose id is null.
     */
    private fun doExchange(payType: Int?) {
        defaultScheduler(HttpManager.productRedemptionOperation(
            goods?.goodId?:"", goods?.goodType?:0, goods?.exchangeType?:0,
                students.size,payType,students.joinToString(separator = ",") { it.stuId.orEmpty() },null)
            )
            .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                override fun onSuccess(msg: String?, data: PayInfo?) {
                    // Pay type 1 starts WeChat Pay with the returned PayInfo and 2 starts Alipay
                    // with its orderInfo; both use data!!, so a null body throws. Any other value
                    // shows a success dialog.
                    when(payType){
                        1->{
                            PayUtil.initWeChatPay(this@CourseGoodsDetailActivity, "YOUR_WECHAT_APP_ID")
                            PayUtil.weChatPay(data!!)
                        }
                        2->{
                            PayUtil.aliPay(this@CourseGoodsDetailActivity,data!!.orderInfo)
                        }
                        else->{
                            TipDialog().apply {
                                arguments =
                                    bundleOf("msg" to "兑换成功！", "ok" to "确认", "cancel" to "取消","title" to "兑换商品")
                            }.show(supportFragmentManager, "suc")
                        }
                    }
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    // Toasts are off here because errors are shown in a TipDialog or on the pay
                    // result screen instead.
                    return false
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700 || code == 600) {
                        // A points-only redemption reports the expired login in a dialog, while
                        // paid redemptions route it through onPayError to the result screen.
                        if(payType==null)
                            TipDialog().apply {
                                arguments =
                                    bundleOf("msg" to "登录已失效", "ok" to "确认", "cancel" to "取消","title" to "兑换商品")
                            }.show(supportFragmentManager, "suc")
                        else
                            onPayError("登录已失效")
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else{
                        super.onError(code, msg)
                        if(payType==null)
                            TipDialog().apply {
                                arguments =
                                    bundleOf("msg" to msg, "ok" to "确认", "cancel" to "取消","title" to "兑换商品")
                            }.show(supportFragmentManager, "suc")
                        else
                            onPayError(msg)
                    }

                    dismissDialog()
                }

            })
    }


    /**
     * Both outcomes open PayResultActivity with request code 1 and differ only in the "type"
     * extra, plus the message for errors.
     */
    override fun onPaySuccess() {
        startActivityForResult<PayResultActivity>(1,"type" to 13)
    }

    override fun onPayCancel() {
    }

    override fun onPayError(msg: String) {
        startActivityForResult<PayResultActivity>(1,"type" to 14,"msg" to msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the result screen reopens the pay dialog after 500 ms, posted on
        // tv_action.
        if (resultCode== Activity.RESULT_OK)
            tv_action.postDelayed({
                showPayDialog()
            },500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener and unregistering stop PayUtil from calling back into this
        // activity after it is destroyed.
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }
}
