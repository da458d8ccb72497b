/*
 * Shows one tab of the user's exchange records, filtered by used or unused state, and reloads it
 * by pull-to-refresh. Setup waits until the tab is first visible: it wires the refresh listener
 * and adapter, then loads. getData asks HttpManager for records using both this tab's state and
 * the host ExchangeRecordActivity's own type, so this fragment only works inside that activity.
 * Each successful load replaces the shared list in place. An expired token clears the saved login
 * and sends the user to LoginActivity.
 */
package com.garbenor.wepark.ui.welfare

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.ExchangeRecord
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.welfare.adapter.ExchangeRecordAdapter
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.startActivity

class ExchangeRecordFragment : BaseFragment() {
    /**
     * Read lazily from the arguments set by newInstance; falls back to TYPE_ALL when there are no
     * arguments or no "type" key.
     */
    private val type by lazy {
        arguments?.getInt("type", TYPE_ALL) ?: TYPE_ALL
    }

    companion object {
        const val TYPE_ALL = 0
        const val TYPE_USED = 1  //已使用
        const val TYPE_UNUSED = 2  // 为未使用

        fun newInstance(type: Int) = ExchangeRecordFragment().apply {
            arguments = bundleOf(
                "type" to type
            )
        }
    }

    override fun onFirstVisibleToUser() {
        // Records come back in one response, so only pull-to-refresh is enabled and paging is off.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { getData() }
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            list[position].apply {
                // Coupon goods open the coupon list; exchange type 4 has no detail page
                if (this.goodType == 4) {
                    requireActivity().startActivity<CouponActivity>()
                } else if (exchangeType != 4) {
                    requireActivity().startActivity<ExchangeDetailActivity>("id" to detailsId)
                }
            }
        }
        getData()
    }

    /**
     * The adapter is built on this same instance, so updates must mutate it rather than replace
     * it.
     */
    val list = arrayListOf<ExchangeRecord>()

    val adapter = ExchangeRecordAdapter(list)

    fun refresh() {
        // autoRefresh fires the listener set in onFirstVisibleToUser, which calls getData.
        if (isAdded) {
            refreshLayout.autoRefresh()
        }
    }

    /**
     * The state filter is sent as null for TYPE_ALL; for example, TYPE_USED sends 1 and
     * TYPE_UNUSED sends 2.
     */
    private fun getData() {
        HttpManager.exchangeRecords(
            (requireActivity() as ExchangeRecordActivity).type,
            if (type == TYPE_ALL) null else type
        ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
            override fun onSuccess(msg: String?, data: Any?) {
                dismissDialog()
                val list = data as List<ExchangeRecord>?
                refreshLayout.finishRefresh()
                this@ExchangeRecordFragment.list.clear()
                // A null response body becomes an empty list, which clears the tab.
                this@ExchangeRecordFragment.list.addAll(list ?: listOf())
                adapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, msg: String) {
                // Stop the refresh spinner, drop the saved token and userId, exit the app, then
                // open login.
                if (msg == "TOKEN_INVALID") {
                    refreshLayout.finishRefresh(false)
                    SPUtils.instance()
                        .remove("token")
                        .remove("userId")
                        .apply()
                    requireActivity().apply {
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    }
                } else {
                    super.onError(code, msg)
                    refreshLayout.finishRefresh(false)
                }
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true
        })
    }

    override fun contentViewId() = R.layout.layout_common_list
}
