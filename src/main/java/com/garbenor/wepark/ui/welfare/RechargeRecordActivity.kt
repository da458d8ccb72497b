/*
 * Shows the user's coin or score balance above a paged list of records, filtered by month and by
 * add or deduct. The "type" intent extra picks the mode. Score mode hides the recharge button and
 * turns off load-more. Picking a month or a filter updates date or typeId, then calls
 * refreshLayout.autoRefresh, whose listener resets page to 1 and reloads both the list and the
 * balance. Both requests treat codes 700 and 600 the same way: they remove the stored token and
 * userId, call the application's exit() and open the login screen.
 */
package com.garbenor.wepark.ui.welfare

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseMonthDialog
import com.garbenor.wepark.dialog.FilterPop
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CoinRecord
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.mine.RechargeActivity
import com.garbenor.wepark.ui.welfare.adapter.CoinAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_recharge_record.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RechargeRecordActivity : TransparentStatusBarActivity() {
    companion object {
        const val TYPE_RECHARGE = 1
        const val TYPE_SCORE = 2
    }

    /**
     * Null means no add/deduct filter; the filter popup sets it to 1 or 2, and it is passed
     * straight to voucherDetail.
     */
    private var typeId: Int? = null
    /**
     * Read once on first use; falls back to TYPE_RECHARGE when the extra is missing.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", TYPE_RECHARGE)
    }
    /**
     * Month sent to voucherDetail in year-dash-month form; initView sets it before the first
     * request.
     */
    private var date: String = ""
    /**
     * One-based page index: set to 1 on refresh, raised on load-more and lowered again when a
     * load-more request fails.
     */
    private var page = 1
    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val datas = ArrayList<CoinRecord>()
    private val adapter = CoinAdapter(datas)

    override fun initClick() {
        tv_month.setOnClickListener {
            val dialog = ChooseMonthDialog()
            dialog.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    tv_month.text = "$rst >"
                    // Turns the dialog's text, which uses the 年 and 月 markers, into the same
                    // year-dash-month form that initView builds with toTime("yyyy-MM").
                    date = rst.replace("年", "-").replace("月", "")
                    // Goes through the refresh listener, so page goes back to 1 and the balance
                    // reloads too.
                    refreshLayout.autoRefresh()
                }
            })
            dialog.showAllowingStateLoss(supportFragmentManager, "date")
        }
        tv_filter.setOnClickListener {
            val pop = FilterPop(this)
            pop.setCallback(object : StringCallback {
                override fun onResult(rst: String) {
                    tv_filter.text = rst
                    // Any label other than these two clears the filter to null.
                    typeId = when (rst) {
                        "增加" -> 1
                        "扣除" -> 2
                        else -> null
                    }
                    refreshLayout.autoRefresh()
                }
            })
            // Measures the content unconstrained so its size is known before it is placed under
            // tv_filter.
            pop.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            pop.showAsDropDown(tv_filter, 0, 0, 0)
        }
        tv_action.setOnClickListener {
            // onActivityResult does not check this request code.
            startActivityForResult<RechargeActivity>(1)
        }
    }

    override fun initView() {
        // Score mode: the list has only one page, so load-more is turned off and the recharge
        // button is hidden.
        if (type == TYPE_SCORE) {
            title = "积分明细"
            refreshLayout.setEnableLoadMore(false)
            tv_action.gone()
            cl_list.elevation = 0f
        }
        // The label and the query month come from the same clock reading, so they start in step.
        tv_month.text = "${System.currentTimeMillis().toTime("yyyy年MM月")} >"
        date=System.currentTimeMillis().toTime("yyyy-MM")
        rv_record.layoutManager = LinearLayoutManager(this)
        rv_record.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getRecord()
            getCoin()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getRecord()
        }
        // The first load calls both requests directly, not through autoRefresh.
        getCoin()
        getRecord()
    }

    private fun getCoin() {
        HttpManager.indexOfAppUser()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<WelfareHomeData>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: WelfareHomeData?) {
                        if (type == TYPE_RECHARGE){
                            // A missing value shows as 0. With wpCoin 25 the text is "25币\n当前剩余"
                            // (8 chars): 币 at index 2 gets size 14, and the last four chars, 4 to
                            // 8, get size 12.
                            val str = String.format("%d币\n当前剩余", data?.wpCoin ?: 0)
                            val spanBuilder = SpanBuilder(str)
                            val index = str.indexOf("币")
                            tv_coin.text = spanBuilder
                                    .size(index, index + 1, 14)
                                    .size(str.length - 4, str.length, 12)
                                    .build()
                        }else{
                            // The number comes before 积, so indexOf finds the unit, and its two
                            // chars get size 14; the last four chars are the caption and get size
                            // 12.
                            val str = String.format("%d积分\n可用积分", data?.userIntegral ?: 0)
                            val spanBuilder = SpanBuilder(str)
                            val index = str.indexOf("积")
                            tv_coin.text = spanBuilder
                                    .size(index, index + 2, 14)
                                    .size(str.length - 4, str.length, 12)
                                    .build()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        // Both codes are handled as a lost login and do not show the default
                        // error.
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

    private fun getRecord() {
        HttpManager.voucherDetail(date, typeId, page,type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<CoinRecord>>(this) {
                    override fun isShowToast(): Boolean = true

                    override fun onSuccess(msg: String?, data: List<CoinRecord>?) {
                        // Page 1 replaces the list, while later pages add to it.
                        if (page == 1)
                            datas.clear()
                        datas.addAll(data ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // The order of checks matters. An empty list overall ends the refresh with
                        // no more data. A non-empty list with an empty or null page ends load-more
                        // with no more data. Otherwise the refresh or load-more that is running
                        // finishes normally.
                        if (datas.isEmpty())
                            refreshLayout.finishRefreshWithNoMoreData()
                        else if (data.isNullOrEmpty())
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        else {
                            if (page == 1)
                                refreshLayout.finishRefresh()
                            else
                                refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        if (code == 700 || code == 600) {
                            if (page == 1)
                                refreshLayout.finishRefresh(false)
                            else
                                refreshLayout.finishLoadMore(false)
                            // Stepping back means the next load-more asks for the same page again.
                            if (page > 1) page--
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            if (page == 1)
                                refreshLayout.finishRefresh(false)
                            else
                                refreshLayout.finishLoadMore(false)
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                })
    }

    /**
     * Any OK result reloads only the balance, not the records.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            getCoin()
    }

    override fun setContentView(): Int = R.layout.activity_recharge_record
}
