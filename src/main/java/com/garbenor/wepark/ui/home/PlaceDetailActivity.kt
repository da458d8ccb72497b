/*
 * Shows one venue's details, lets the user pick a day of the current week and an unbroken run of
 * time slots, and books and pays for them. initView sets up the lists and starts getData, which
 * loads the venue and its prices, while refreshDate fetches the slots for currentDate. Every slot
 * fetch and every selection change ends in refreshPrice, which recomputes the totals and asks for
 * coupons again. Slot state lives in PlaceTime.selectable: 2 is chosen, 1 is free, and 0 blocks a
 * range. The booking button checks the form before pay sends the order, and the PayListener
 * callbacks from PayUtil end the flow.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.Place
import com.garbenor.wepark.network.entity.PlaceTime
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.MyReservationActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.LessonCountAdapter
import com.garbenor.wepark.ui.home.adapter.TimeAdapter
import com.garbenor.wepark.ui.home.adapter.WeekAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.request
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_place_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class PlaceDetailActivity : TransparentStatusBarActivity(), PayListener {


    override fun onPayCancel() {

    }
    override fun initClick() {
        // The calendar and coupon actions are objects built with this activity. The coupon one
        // runs only while the coupon row is shown, and refreshPrice hides that row whenever no
        // slot is chosen.
        tv_calendar.clickDelay(CalendarDialogAction(this))
        tv_coupon.clickDelay {
            if (cl_coupon.isVisible()) {
                CouponDialogAction(this).invoke()
            }
        }
        // The checks run in order and stop at the first failure: name present, phone present,
        // phone exactly 11 characters starting with 1, at least one chosen slot, a chosen coupon
        // if the coupon row is visible, then the coin balance for smart venues. The confirmation
        // dialog opens only when every check passes.
        tv_action.clickDelay {
            if (et_name.isNull()) {
                myToast("姓名不能为空")
            } else if (et_phone.isNull()) {
                myToast("手机号不能为空")
            } else if (et_phone.text.toString().length != 11) {
                myToast("手机号格式不正确")
            } else if (et_phone.text.toString().substring(0, 1) != "1") {
                myToast("手机号格式不正确")
            } else if (timeList.find { it.selectable == 2 } == null) {
                myToast("至少选择一个时间段")
            } else if (cl_coupon.isVisible() && chooseCouponId == null) {
                myToast("请选择优惠券")
            } else if (place?.typeName == "智慧场地" && totalCoin > (getInformation(this)?.account?.token
                            ?: 0)) {
                //智慧场地的攀币，判断用户的攀币余额
                dialogFactory.createPayConfirmDialog(
                        false,
                        "确认预约",
                        "预约立即生效后无法取消，无法退票\n您还没预约过，是否给予一次取消预约机会",
                        getInformation(this)?.account?.mobile, "去购买攀币", "核对预约信息",
                        object : MyDialog.PayConfirmDialogListener {
                            // This dialog appears when a smart venue's coin total is above the
                            // account token value, which counts as 0 when missing. Confirming
                            // opens TuitionBuyActivity with 2 instead of booking.
                            override fun sure() {
                                TuitionBuyActivity.start(this@PlaceDetailActivity,2)
                            }

                            override fun cancel() {
                            }
                        }).show()
            } else {
                // The date format is used only for the confirmation message. It formats
                // currentDate, the day picked in the week grid.
                val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                // Next-session text needs the venue not to disable it and a nextName to be set.
                // Half-court text also needs a sub type other than "1" and a real half choice
                // rather than the placeholder.
                val isNextEnable = place?.nextEnable != "N" && nextName.isNotNull()
                val isHalfEnable = place?.halfEnable != "N" && place?.place_sub_type != "1" && halfName.isNotNull() && halfName != "请选择半场"

                // The shadowed nextName becomes a message suffix: the text before the first "("
                // plus a bonus rest time of 15 minutes for sub type "1", otherwise half an hour.
                // For example, a choice "X(Y)" contributes X. The suffix is empty when disabled or
                // still the placeholder.
                @Suppress("NAME_SHADOWING")
                val nextName = if (isNextEnable && nextName != "请选择下一场") "，下一场${nextName.split("(")[0]}，可额外获赠${if (place?.place_sub_type == "1") "15分钟" else "半小时"}休息调整时间" else ""

                // The shadowed halfName becomes a suffix holding the half-court label up to its
                // first "(". It is empty when half court is not allowed.
                @Suppress("NAME_SHADOWING")
                val halfName = if (isHalfEnable && halfName != "请选择半场") "，半场${halfName.split("(")[0]}" else ""

                // The next-session suffix is used only when both options are enabled. Otherwise
                // the half-court suffix is used, and it is empty unless half court is enabled.
                val nextOrHalf = if (isNextEnable && isHalfEnable) nextName else halfName
                // Confirming opens the pay dialog (WeChat or Alipay for the cash total, coins for the
                // coin total; a zero cash price offers coins only), and "再看看" does nothing.
                if (cashPriceYuan != 0.0) {
                    // The message spans from the start of the first chosen slot to the end of the
                    // last one. For example, slots "10:00-10:30" and "10:30-11:00" give
                    // "10:00-11:00". This depends on the chosen slots being one run in list order.
                    dialogFactory.createMyDialog("确定预约预定${sdf.format(currentDate)} ${timeList.filter { it.selectable == 2 }.first().time.split("-")[0]}-${timeList.filter { it.selectable == 2 }.last().time.split("-")[1]}${nextOrHalf}的场地？",
                            listOf("确认", "再看看"),
                            object : MyDialog.MyDialogItemListener {
                                override fun itemClick(position: Int) {
                                    when (position) {
                                        0 -> PayDialogRunnable(this@PlaceDetailActivity).run()
                                    }
                                }
                            }).show()
                } else {
                    dialogFactory.createMyDialog("确定预约预定${sdf.format(currentDate)} ${timeList.filter { it.selectable == 2 }.first().time.split("-")[0]}-${timeList.filter { it.selectable == 2 }.last().time.split("-")[1]}${nextOrHalf}的场地？", listOf("确认", "再看看"),
                            object : MyDialog.MyDialogItemListener {
                                override fun itemClick(position: Int) {
                                    when (position) {
                                        0 -> PayDialogRunnable(this@PlaceDetailActivity).run()
                                    }
                                }
                            }).show()
                }
            }
        }
        // Picking a day moves the highlight, stores that day's millis as currentDate and fetches
        // its slots again. Because getTime replaces timeList, any earlier slot choice is dropped.
        weekAdapter.setOnItemClickListener { _, position ->
            weekAdapter.checked = position
            weekAdapter.notifyDataSetChanged()
            currentDate = weekList[position]
            refreshDate()
        }
        // Tapping a slot keeps the chosen slots as one unbroken run in timeList. The name and
        // phone fields lose focus first.
        timeAdapter.setOnItemClickListener { _, position ->
            et_name.clearFocus()
            et_phone.clearFocus()
            val time = timeList[position]
            //再次点击取消。
            if (time.selectable == 2) {
                val chooseTime = timeList.filter { it.selectable == 2 }
                if (chooseTime.indexOf(time) != 0 && chooseTime.indexOf(time) != chooseTime.lastIndex) {
                    chooseTime.subList(chooseTime.indexOf(time), chooseTime.size).forEach { it.selectable = 1 }
                } else {
                    time.selectable = 1
                }
                timeAdapter.notifyDataSetChanged()
                refreshPrice()
                return@setOnItemClickListener
            }
            //没选的加
            if (time.selectable == 1) {
                val chooseTime = timeList.filter { it.selectable == 2 }
                // A free slot is simply chosen when nothing else is. It is also chosen when it
                // sits directly before the first or after the last chosen index.
                if (chooseTime.isEmpty()) {
                    time.selectable = 2
                    timeAdapter.notifyDataSetChanged()
                    refreshPrice()
                } else {
                    //之前选的最早的下标
                    val first = timeList.indexOf(chooseTime.first())
                    //之前选的最晚的下标
                    val last = timeList.indexOf(chooseTime.last())
                    //连起来了
                    if (Math.abs(position - first) == 1 || Math.abs(position - last) == 1) {
                        time.selectable = 2
                        timeAdapter.notifyDataSetChanged()
                        refreshPrice()
                        return@setOnItemClickListener
                    } else {
                        //在之前选的早的前面了。
                        if (position < first) {
                            // A tap before the run fills every slot from the tap up to the run,
                            // unless one of them is 0. For example, with 5–6 chosen, tapping 2
                            // chooses 2, 3 and 4.
                            val subList = timeList.subList(position, first)
                            if (subList.filter { it.selectable == 0 }.isNullOrEmpty()) {
                                subList.forEach {
                                    it.selectable = 2
                                }
                                timeAdapter.notifyDataSetChanged()
                                refreshPrice()
                            } else {
                                myToast("请选择连续的时间段")
                            }
                            return@setOnItemClickListener
                        }
                        //在之前选的晚的后面了
                        if (position > last) {
                            // A tap after the run fills from just past the last chosen slot
                            // through the tap. For example, with 2–3 chosen, tapping 6 chooses 4,
                            // 5 and 6, unless one of them is 0.
                            val subList = timeList.subList(last + 1, position + 1)
                            if (subList.filter { it.selectable == 0 }.isNullOrEmpty()) {
                                subList.forEach { it.selectable = 2 }
                                timeAdapter.notifyDataSetChanged()
                                refreshPrice()
                            } else {
                                myToast("请选择连续的时间段")
                            }
                            return@setOnItemClickListener
                        }
                    }
                }
            }
        }
        // Full court sets isHalf to 2, hides the half-court picker and restores the full-court
        // prices onto place. It then fetches the slots again, which clears the selection.
        mtvQc.setOnClickListener {
            et_name.clearFocus()
            et_phone.clearFocus()
            mtvQc.isActivated = true
            mtvBc.isActivated = false
            isHalf = 2
            ll_half_choose.gone()

            place?.cashPrice = cashPriceYuan
            place?.playPaiCoin = playPaiCoinYuan
            refreshDate()
        }
        // Half court sets isHalf to 1, shows the picker and moves the half-court prices onto
        // place. These may be null if the venue returned none. It then fetches the slots again.
        mtvBc.setOnClickListener {
            et_name.clearFocus()
            et_phone.clearFocus()
            mtvQc.isActivated = false
            mtvBc.isActivated = true
            isHalf = 1
            ll_half_choose.visible()
            place?.cashPrice = cashPriceOne
            place?.playPaiCoin = playPaiCoinOne
            refreshDate()
        }

    }

    override fun initView() {
        // The week grid has seven columns, one per day from Monday. The slot grid has three
        // columns.
        rv_week.layoutManager = GridLayoutManager(this, 7)
        rv_week.adapter = weekAdapter
        rv_time.layoutManager = GridLayoutManager(this, 3)
        rv_time.adapter = timeAdapter
        //获取场地详情
        getData()
        /**
         * 本周的周几。
         * 储存选中的天数。
         */
        currentDate = System.currentTimeMillis()
        // currentDate must be set before refreshWeek and refreshDate, because both read it.
        // getData and the slot request answer independently, and refreshPrice reads place only
        // once a slot is chosen.
        refreshWeek()
        refreshDate()
        // Registers this activity for payment callbacks. onDestroy removes it.
        PayUtil.addPayListener(this)
        // The WebView shows the venue's placeInfo text from getData. JavaScript, DOM storage, zoom
        // and wide-viewport fitting are enabled for that content.
        webView.settings.javaScriptEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        //设置允许js弹出窗口
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.domStorageEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        //自动适应屏幕
        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : WebViewClient() {}

        rv_xzcd.layoutManager = GridLayoutManager(this, 3)
        rv_xzcd.adapter = xzcdAdapter
        // Choosing a next-session entry stores its full label as nextName. refreshDate then
        // fetches the slots with that name.
        xzcdAdapter.setOnItemClickListener { _, position ->
            xzcdAdapter.checked = position
            nextName = arrayListOf[position]
            xzcdAdapter.notifyDataSetChanged()
            refreshDate()
        }
        // Full court is highlighted at start, which matches the default isHalf of 2.
        mtvQc.isActivated = true

        // Fetches the user details and stores them with setUser. The coin check later reads them
        // through getInformation.
        HttpManager.userDetails()
                .request(this, true) { _, data ->
                    data?.let {
                        setUser(it, this@PlaceDetailActivity)
                    }
                }

    }

    /**
     * Start of the selected day as epoch millis. Every slot request and booking formats this value
     * as yyyy-MM-dd.
     */
    var currentDate: Long = 0L
    /**
     * The venue id passed in the launching intent as "id". It is empty when absent and is sent
     * with every venue, slot, coupon and booking request.
     */
    private val id: String by lazy {
        intent.getStringExtra("id") ?: ""
    }
    var place: Place? = null
    /**
     * Seven day timestamps from Monday, filled by refreshWeek. The week adapter reads this list.
     */
    private val weekList = ArrayList<Long>()
    private val weekAdapter = WeekAdapter(weekList)
    /**
     * The slot list is shared with TimeAdapter and changed in place. Each change is followed by
     * notifyDataSetChanged.
     */
    val timeList = ArrayList<PlaceTime>()
    val timeAdapter = TimeAdapter(timeList)
    val couponList = ArrayList<Coupon>()
    /**
     * Null means no coupon is chosen. refreshPrice resets it to null on every full recalculation.
     */
    var chooseCouponId: Long? = null


    /**外接数据 */
    var nextName = ""
    /**
     * The half-court label passed to the slot request and to pay when half court is on.
     */
    var halfName = ""
    /**
     * Court mode: 2 is full court and 1 is half court. pay sends it as is.
     */
    var isHalf = 2

    /**
     * The "One" fields hold the half-court prices and the "Yuan" fields the full-court prices. The
     * court buttons copy one pair or the other onto place.
     */
    var cashPriceOne: Double? = null
    var cashPriceYuan: Double = 0.0
    var playPaiCoinOne: Int? = null
    var playPaiCoinYuan: Int = 0


    /**
     * Appends the images and starts a looping banner with a 5000 ms interval. The banner listener
     * does nothing.
     */
    fun initbanner(imgs: List<Banner>) {
        bannerImg.addAll(imgs)
        banner.setIndicator(CircleIndicator(this))
        banner.setLoopTime(5000)
        banner.setAdapter(bannerAdapter)
        banner.start()
        banner.setOnBannerListener { _, _ ->

        }
    }

    /**
     * The adapter is created lazily, so it is first built inside initbanner, after bannerImg
     * exists. Both share that list.
     */
    private val bannerAdapter by lazy {
        HomeBannerAdapter(bannerImg, this@PlaceDetailActivity)
    }

    private val bannerImg = ArrayList<Banner>()
    /**
     * Loads the venue and fills the title, prices, banner and description. It builds the
     * next-session and half-court option lists and copies the full-court prices onto place by
     * default.
     */
    private fun getData() {
        HttpManager.querySiteInfo(id)
                .request(this, true) { _, data ->
                    place = data
                    tvTitle.text = data?.title
                    tvName.text = data?.title
                    tvIntroduction.text = data?.title
                    // The full-court prices default to 0 and 0.0 when missing. The half-court
                    // prices stay null.
                    cashPriceYuan = data?.cashPriceYuan ?: 0.0
                    playPaiCoinYuan = data?.playPaiCoinYuan ?: 0

                    cashPriceOne = data?.cashPriceOne
                    playPaiCoinOne = data?.playPaiCoinOne

                    tvFirst.gone()
                    // When halfEnable is "N", the court toggle is hidden and the full-court prices
                    // apply. Otherwise the two buttons are labelled with their prices.
                    if (data?.halfEnable == "N") {
                        //不支持半场
                        ll_half_choose.gone()
                        place?.cashPrice = cashPriceYuan
                        place?.playPaiCoin = playPaiCoinYuan
                    } else {
                        ll_half_choose.visible()
                        llQcPrice.children.forEach {
                            it as TextView
                            when (it.id) {
                                R.id.mtvQc -> it.text =
                                        "全场\n" + if (data?.cashPriceYuan != null) "¥${data.cashPriceYuan}" else ""
                            }
                        }
                        llBcPrice.children.forEach {
                            it as TextView
                            when (it.id) {
                                R.id.mtvBc -> it.text =
                                        "半场\n" + if (data?.cashPriceOne != null) "¥${data.cashPriceOne}" else ""
                            }
                        }
                        place?.cashPrice = cashPriceYuan
                        place?.playPaiCoin = playPaiCoinYuan

                    }

                    // The price text is drawn with its last four characters at size 13 in
                    // textColor66. The same styling is used for the coin text and in setShowPrice.
                    if (data?.cashPriceYuan != null) {
                        tvFirst.gone()
                        tv_price_single.visible()
                        val priceText = "¥%.2f/${if (place?.typeName == "智慧场地") "15分钟" else "半小时"}".format(data.cashPrice
                                ?: 0.0)
                        tv_price_single.text = SpanBuilder(priceText)
                                .size(priceText.length - 4, priceText.length, 13)
                                .color(this@PlaceDetailActivity, priceText.length - 4, priceText.length, R.color.textColor66)
                                .build()
                    }

                    if (data?.playPaiCoin != null) {
                        tvFirst.gone()
                        tv_coin.visible()
                        val couponText = "%d币/${if (place?.typeName == "智慧场地") "15分钟" else "半小时"}".format(data.playPaiCoin
                                ?: 0)
                        tv_coin.text = SpanBuilder(couponText)
                                .size(couponText.length - 4, couponText.length, 13)
                                .color(this@PlaceDetailActivity, couponText.length - 4, couponText.length, R.color.textColor66)
                                .build()
                    }

                    // imgs is a comma-separated list with one Banner per entry. It becomes an
                    // empty list when missing.
                    initbanner(data?.imgs?.split(",")?.map { Banner(url = it) } ?: listOf())

                    if (place?.title != null && place?.placeInfo != null) {
                        // Text with both "<" and ">" goes through loadData as HTML. Other text
                        // goes through loadDataWithBaseURL with UTF-8.
                        if (place!!.placeInfo!!.contains("<") && place!!.placeInfo!!.contains(">")) {
                            webView.loadData(place!!.placeInfo, "text/html", "UTF-8")
                        } else {
                            webView.settings.defaultTextEncodingName = "UTF-8"
                            webView.loadDataWithBaseURL(null, place!!.placeInfo, "text/html", "utf-8", null)
                        }

                    }
                    // Hides rvQc, then refreshPrice applies the new prices to any slots already
                    // chosen.
                    rvQc.gone()
                    refreshPrice()

                    /**下一场*/
                    if (place?.place_sub_type != "1" && data?.nextEnable == "Y") {
                        // The next-session start hour comes from nextTimestart's part before ":".
                        // It defaults to "17" with minutes "0".
                        val startHour = place?.nextTimestart?.split(":")?.get(0) ?: "17"
                        val startMun = place?.nextTimestart?.split(":")?.get(1) ?: "0"

                        // This local list holds a placeholder pair and three session pairs, each
                        // label paired with its price. It hides the field timeList inside this
                        // block.
                        val timeList = listOf("" to "请选择", "姐妹赛一场" to place?.nextOne, "姐妹赛两场" to place?.nextTwo, "小小赛一场" to place?.nextThree)

                        // Each hour from the start hour through 23 adds four labels, and hours
                        // below 10 get a leading zero. For example, starting at 17 gives 7 hours ×
                        // 4 = 28 entries. The do-while always runs at least once.
                        var startHourInt = startHour.toInt()
                        do {
                            var startHourPrefix = ""
                            var startMunPrefix = ""
                            if (startMun == "0") startMunPrefix = "00"
                            if (startHourInt < 10) startHourPrefix = "0"
                            arrayListOf.addAll(timeList.map { "$startHourPrefix$startHourInt : $startMunPrefix$startMun\n" + it.first + "\n¥${it.second}" })
                            //下一小时
                            startHourInt += 1
                        } while (startHourInt < 24)
                        xzcdAdapter.notifyDataSetChanged()
                    } else {
                        ll_xzcd.gone()
                    }
                    /**半场*/
                    //智慧场地去除半场
                    if (place?.place_sub_type != "1" && place?.typeName != "智慧场地" && place?.halfEnable == "Y") {
                        // The list starts again with a placeholder entry. Then one "半场" label is
                        // added per ";"-separated part of xlatlng.
                        halfLoclist.clear()
                        halfLocAdapter.resetChoose()
                        halfLoclist.add("请选择半场")
                        val xlatlngs = place?.xlatlng
                        if (xlatlngs.isNotNull()) {
                            // Trims the value, drops its last character and splits on ";". For
                            // example, "A;B;" gives "半场 A" and "半场 B".
                            xlatlngs!!.trim().dropLast(1).split(";").forEach { s ->
                                halfLoclist.add("半场 $s")
                            }
                            halfLocAdapter.notifyDataSetChanged()
                        }
                    }

                }
    }

    /**
     * Shows the price and coin text from place's current values, with the same format and styling
     * as getData. Each line is shown only when its value is not null.
     */
    fun setShowPrice() {
        val place = this.place
        if (place != null) {
            if (place.cashPrice != null) {
                tv_price_single.visible()
                val priceText = "¥%.2f/${if (place.typeName == "智慧场地") "15分钟" else "半小时"}".format(place.cashPrice
                        ?: 0.0)
                tv_price_single.text = SpanBuilder(priceText)
                        .size(priceText.length - 4, priceText.length, 13)
                        .color(this, priceText.length - 4, priceText.length, R.color.textColor66)
                        .build()
            }
            if (place.playPaiCoin != null) {
                tv_coin.visible()
                val coinText = "%d币/${if (place.typeName == "智慧场地") "15分钟" else "半小时"}".format(place.playPaiCoin
                        ?: 0)
                tv_coin.text = SpanBuilder(coinText)
                        .size(coinText.length - 4, coinText.length, 13)
                        .color(this, coinText.length - 4, coinText.length, R.color.textColor66)
                        .build()
            }
        }
    }

    /**
     * Recomputes the duration, hour total and price from the chosen slots. couponMoney null means
     * a fresh calculation: it clears the coupon choice and asks for coupons for the new total. A
     * given amount is subtracted and no coupons are requested.
     */
    fun refreshPrice(couponMoney: Double? = null) {
        // With no slot chosen, the texts are reset to placeholders and the coupon row is hidden.
        if (timeList.filter { it.selectable == 2 }.isNullOrEmpty()) {
            tv_duration.text = ""
            tv_total.text = "（合计0小时）"
            tv_price.text = "¥-/-币"
            cl_coupon.gone()
        } else {
            if (couponMoney == null) {
                chooseCouponId = null
                tv_coupon.text = "去选择"
            }
            val dateFormat = "yyyy-MM-dd"
            tv_duration.text = currentDate.toTime(dateFormat) + " " + timeList.filter { it.selectable == 2 }.first().time.split("-")[0] + "-" + timeList.filter { it.selectable == 2 }.last().time.split("-")[1]
            // Two chosen slots count as one hour. For example, 3 slots give 3/2 = 1 plus ".5",
            // shown as 1.5.
            tv_total.text = "（合计${timeList.filter { it.selectable == 2 }.size / 2}${if (timeList.filter { it.selectable == 2 }.size % 2 != 0) ".5" else ""}小时）"
            // Each chosen slot costs place's price. For example, 20.0 × 3 slots minus a 10.0
            // coupon gives 50.0, and 5 coins × 3 gives 15.
            if (place?.playPaiCoin != null && place?.cashPrice != null) {
                totalPrice = place!!.cashPrice!! * timeList.filter { it.selectable == 2 }.size - (couponMoney
                        ?: 0.0)
                totalCoin = place!!.playPaiCoin!! * timeList.filter { it.selectable == 2 }.size
                tv_price.text = "¥%.2f/%d币".format(totalPrice, totalCoin)
                if (couponMoney == null)
                    getCoupons(totalPrice)
            } else {
                // With only a coin price, coupons are not requested. Otherwise this branch needs
                // cashPrice to be set on place.
                if (place?.playPaiCoin != null) {
                    totalCoin = place!!.playPaiCoin!! * timeList.filter { it.selectable == 2 }.size
                    tv_price.text = "%d币".format(totalCoin)
                } else {
                    totalPrice = place!!.cashPrice!! * timeList.filter { it.selectable == 2 }.size - (couponMoney
                            ?: 0.0)
                    tv_price.text = "¥%.2f".format(totalPrice)
                    if (couponMoney == null)
                        getCoupons(totalPrice)
                }
            }
        }


    }

    /**
     * @param price 总价
     */
    private fun getCoupons(price: Double) {
        // Requests the venue's coupons for the given total. CouponsSubscriber handles the result.
        HttpManager.querySiteCouponList(id, price).defaultScheduler()
                .subscribe(CouponsSubscriber(this, true, this, this))
    }

    /**
     * totalCoin is compared against the coin balance in the booking checks.
     */
    var totalPrice: Double = 0.0
    var totalCoin: Int = 0
    var orderId = ""

    /**
     * Rebuilds weekList for the week containing currentDate and highlights currentDate's day.
     */
    fun refreshWeek() {
        val calendar = Calendar.getInstance()
        with(calendar) {
            timeInMillis = currentDate
            //以周一为一周的第一天，周日排在最后
            firstDayOfWeek = Calendar.MONDAY
            // Maps Calendar's Sunday=1…Saturday=7 onto Monday-first indexes. Monday (2) gives
            // (2+5)%7 = 0 and Sunday (1) gives 6.
            weekAdapter.checked = (get(Calendar.DAY_OF_WEEK) + 5) % 7
            //设置周一
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            Log.e("GWXLog", "本周的星期一是${timeInMillis.toTime()}")
            weekList.clear()
            val first = timeInMillis
            // The days step by 24 hours from Monday and keep currentDate's time of day. A tapped
            // entry therefore becomes currentDate with that same time.
            weekList.addAll((0 until 7).map { first + it * 24 * 60 * 60 * 1000L })
            weekAdapter.notifyDataSetChanged()
        }
    }

    override fun setContentView(): Int = R.layout.activity_place_detail

    /**
     * Shows currentDate and reloads its slots. The day picker, the court toggle and the
     * next-session picker all call this.
     */
    fun refreshDate() {
        /**显示日期**/
        tv_date.text = currentDate.toTime("yyyy年MM月dd日")

        /**获取当前日期的所有时间段**/
        getTime()
    }

    /**
     * Next-session labels built in getData and shown through xzcdAdapter. A picked label is copied
     * into nextName.
     */
    val arrayListOf = arrayListOf<String>()
    val xzcdAdapter = LessonCountAdapter(arrayListOf)

    /**
     * Half-court labels built in getData and shown through their own adapter.
     */
    val halfLoclist = arrayListOf<String>()
    val halfLocAdapter = LessonCountAdapter(halfLoclist)
    /**
     * 获取所有时间段
     * 根据当前选中的日期
     */
    private fun getTime() {
        // Sends nextName and halfName only when they are not empty. The reply replaces timeList
        // completely and then updates the prices.
        val date = currentDate.toTime("yyyy-MM-dd")
        HttpManager.querySiteTimes(id, date,
                if (nextName.length > 0) nextName else null,
                if (halfName.length > 0) halfName else null)
                .request(this, true) { _, data ->
                    timeList.clear()
                    timeList.addAll(data ?: listOf())
                    timeAdapter.notifyDataSetChanged()
                    refreshPrice()
                }
    }

    /**
     * Books the chosen slots as "date start-end" joined by ";", for example "<date>
     * 10:00-10:30;<date> 10:30-11:00". halfName is sent only in half-court mode.
     * PlaceDetailPaySubscriber handles the reply for the given payType.
     */
    fun pay(payType: Int) {
        val date = currentDate.toTime("yyyy-MM-dd")
        HttpManager.reservationSite(id, et_name.text.toString(), et_phone.text.toString(),

                timeList.filter { it.selectable == 2 }.joinToString(";") {
                    "$date ${it.time.split("-")[0]}-${it.time.split("-")[1]}"
                }, payType, chooseCouponId,
                isHalf, if (isHalf == 2) null else halfName, nextName).defaultScheduler()
                .subscribe(PlaceDetailPaySubscriber(this, false, this, this, payType, this))
    }

    /**
     * Any RESULT_OK, whatever the request code, closes this screen after 500 ms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            tv_action.postDelayed({
                finish()
            }, 500)
    }

    /**
     * Removes the payment listener added in initView and unregisters PayUtil's app.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }

    override fun onPaySuccess() {
        // orderId is the booking of the order just paid (PlaceDetailPaySubscriber sets it).
        startActivity<MyReservationActivity>("id" to orderId)
        finish()
    }

    override fun onPayError(msg: String) {
        // A failed payment opens PayResultActivity with request code 1 and type 10. Its RESULT_OK
        // closes this screen through onActivityResult.
        startActivityForResult<PayResultActivity>(1, "type" to 10)
    }

}
