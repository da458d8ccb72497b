/*
 * Shows the user's coin billing records for one month, optionally filtered by direction. The month
 * dialog and the filter popup update date and type and then call refreshLayout.autoRefresh. The
 * refresh listener set in initView runs getRecord, and initView also loads once directly.
 * getRecord replaces the whole list with the server result, and error codes 700 and 600 clear the
 * stored login and open the login screen.
 */
package com.garbenor.wepark.ui.welfare

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.toTime

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseMonthDialog
import com.garbenor.wepark.dialog.FilterPop
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CoinRecord
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.welfare.adapter.CoinAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_coin_record.*

import org.jetbrains.anko.startActivity

class CoinRecordActivity : TransparentStatusBarActivity() {

    /**
     * A null value means no direction filter. 1 means 增加 and 2 means 扣除, and the value is passed
     * to userBilling as is.
     */
    private var type: Int? = null
    /**
     * Query month in yyyy-MM form. initView fills it before the first request.
     */
    private var date = ""
    /**
     * Shared with the adapter and changed in place, so the adapter keeps the same list reference.
     */
    private val datas = arrayListOf<CoinRecord>()

    private val adapter = CoinAdapter(datas)

    override fun initClick() {
        tv_month.setOnClickListener {
            ChooseMonthDialog().apply {
                setCallback(object : StringCallback {
                    override fun onResult(rst: String) {
                        tv_month.text = "$rst >"

                        // "yyyy年MM月" -> "yyyy-MM"
                        date = rst.replace("年", "-").replace("月", "")
                        // The reload goes through the refresh listener set in initView, not a
                        // direct getRecord call.
                        refreshLayout.autoRefresh()
                    }
                })
            }.showAllowingStateLoss(supportFragmentManager, "date")
        }

        tv_filter.setOnClickListener {
            FilterPop(this).apply {
                setCallback(object : StringCallback {
                    override fun onResult(rst: String) {
                        tv_filter.text = rst
                        // Any label other than these two sets type to null.
                        type = when (rst) {
                            "增加" -> 1
                            "扣除" -> 2
                            else -> null
                        }
                        refreshLayout.autoRefresh()
                    }
                })
            }.apply {
                // Measuring with unspecified specs sizes the popup content before it is shown
                // below tv_filter.
                contentView.measure(0, 0)
            }.showAsDropDown(tv_filter, 0, 0, 0)
        }
    }

    override fun initView() {
        // The label uses yyyy年MM月, while the query uses yyyy-MM, the same form the dialog result
        // is converted to.
        tv_month.text = "${System.currentTimeMillis().toTime("yyyy年MM月")} >"
        date = System.currentTimeMillis().toTime("yyyy-MM")

        rv_record.layoutManager = LinearLayoutManager(this)
        rv_record.adapter = adapter

        refreshLayout.setOnRefreshListener { getRecord() }
        // getRecord has no paging and replaces the whole list, so only pull-to-refresh is offered.
        refreshLayout.setEnableLoadMore(false)

        getRecord()
    }

    private fun getRecord() {
        HttpManager.userBilling(date, type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        @Suppress("UNCHECKED_CAST")
                        val list = data as List<CoinRecord>?
                        datas.clear()
                        datas += list ?: arrayListOf()
                        adapter.notifyDataSetChanged()
                        this@CoinRecordActivity.refreshLayout.finishRefresh()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        // Codes 700 and 600 skip the base handler. Instead, they mark the refresh
                        // as failed, remove the stored token and userId, call the application's
                        // exit and then start LoginActivity.
                        if (code == 700 || code == 600) {
                            this@CoinRecordActivity.refreshLayout.finishRefresh(false)
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (this@CoinRecordActivity.application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            // Other codes go to the base handler, and the refresh is then finished
                            // as failed.
                            super.onError(code, msg)
                            this@CoinRecordActivity.refreshLayout.finishRefresh(false)
                        }
                        // Called on both error paths, as onSuccess also does.
                        dismissDialog()
                    }
                })
    }

    override fun setContentView(): Int {
        return R.layout.activity_coin_record
    }
}
