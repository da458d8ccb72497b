/*
 * Handles the result of a reservation-list request by writing straight into
 * ReserveRecordFragment's list, adapter, page and refreshLayout. On success, page 1 replaces the
 * list and later pages append to it. The footer state depends on whether anything is shown and
 * whether this page brought new rows. On failure it ends the pending refresh or load-more as
 * failed and steps page back. A "TOKEN_INVALID" message also clears the stored login, calls the
 * application's exit and opens LoginActivity.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.ReserveRecord
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.startActivity

internal class GetDataSubscriber(
    private val reserveFragment: ReserveRecordFragment,
    private val showToast: Boolean
) : ResultDataSubscriber<List<ReserveRecord>>(reserveFragment) {
    override fun onSuccess(msg: String?, data: List<ReserveRecord>?) {
        reserveFragment.dismissDialog()
        // Clearing only on page 1 makes a refresh replace the rows while a load-more appends to
        // them.
        if (reserveFragment.page == 1) {
            reserveFragment.list.clear()
        }
        reserveFragment.list.addAll(data ?: ArrayList())
        reserveFragment.adapter.notifyDataSetChanged()
        // For example, an empty first page ends with no-more-data. If page 3 returns nothing after
        // 20 rows, the list is still non-empty, so load-more is marked finished with no more data.
        if (reserveFragment.list.isEmpty()) {
            reserveFragment.refreshLayout.finishRefreshWithNoMoreData()
        } else {
            if (data.isNullOrEmpty()) {
                reserveFragment.refreshLayout.finishLoadMoreWithNoMoreData()
            } else if (reserveFragment.page == 1) {
                reserveFragment.refreshLayout.finishRefresh()
            } else {
                reserveFragment.refreshLayout.finishLoadMore()
            }
        }
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            if (reserveFragment.page == 1) {
                reserveFragment.refreshLayout.finishRefresh(false)
            } else {
                reserveFragment.refreshLayout.finishLoadMore(false)
            }
            // Page 1 is never decremented, so page stays at 1 or above.
            if (reserveFragment.page > 1) reserveFragment.page--
            // Session expired: clear the stored login and go back to the login screen
            SPUtils.instance().remove("token").remove("userId").apply()
            ((reserveFragment.activity!!).application as WeparkApplication).exit()
            reserveFragment.requireActivity()
                .startActivity<LoginActivity>()
        } else {
            // The base error handling runs only for errors other than "TOKEN_INVALID".
            super.onError(code, msg)
            if (reserveFragment.page == 1) {
                reserveFragment.refreshLayout.finishRefresh(false)
            } else {
                reserveFragment.refreshLayout.finishLoadMore(false)
            }
            if (reserveFragment.page > 1) reserveFragment.page--
        }
        // The dialog is dismissed in both branches, after the refresh state is settled.
        reserveFragment.dismissDialog()
    }
}
