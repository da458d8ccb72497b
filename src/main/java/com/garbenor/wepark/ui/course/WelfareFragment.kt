/*
 * Shows a pull-to-refresh list of weekly limited benefits for the one type passed in the
 * fragment's arguments. Setup waits until the fragment is first visible: the adapter is built over
 * the fragment's own list, and every refresh replaces that list's contents with the server
 * response, then notifies the adapter. An invalid-token error clears the stored login and sends
 * the user to the login screen instead of showing the list.
 */
package com.garbenor.wepark.ui.course

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Welfare
import com.garbenor.wepark.ui.course.adapter.WelfareAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.layout_common_list.*
import org.jetbrains.anko.internals.AnkoInternals

class WelfareFragment : BaseFragment() {
    /**
     * Read lazily from arguments set by newInstance; a missing bundle or key falls back to 1, the
     * same value as TYPE_DISCOUNT.
     */
    private val type by lazy { arguments?.getInt("type", 1) ?: 1 }
    /**
     * The adapter holds this same list instance, so data changes must mutate it in place
     * (clear/addAll) rather than reassign it.
     */
    val list = ArrayList<Welfare>()
    val adapter = WelfareAdapter(list)

    override fun contentViewId(): Int = R.layout.layout_common_list

    override fun onFirstVisibleToUser() {
        refreshLayout.setEnableLoadMore(false)
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        // Only rows whose status is 1 open the detail screen, passing the package discount id as
        // the "id" extra; other rows ignore taps.
        adapter.setOnItemClickListener { _, position ->
            if (list[position].status == 1)
                AnkoInternals.internalStartActivity(requireActivity(), WelfareDetailActivity::class.java,
                        arrayOf("id" to list[position].coursePackageDiscountId))
        }
        // Load-more is disabled above, so a pull and the initial load both fetch the whole list
        // with no paging.
        refreshLayout.setOnRefreshListener { getData() }
        getData()
    }

    private fun getData() {
        HttpManager.weekLimitedBenefit(type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Welfare>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Welfare>?) {
                        dismissDialog()
                        val retData = data
                        refreshLayout.finishRefresh()
                        list.clear()
                        // A null response is treated as an empty result, which clears the old rows
                        // and leads to the empty view below.
                        list.addAll(retData ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // The empty hint is toggled after every successful load, so a refresh that
                        // returns nothing shows it again.
                        tv_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    }

                    override fun onError(code: Int, msg: String) {
                        // The error is matched on the message text, not the code; on a match the
                        // stored token and userId are removed before the application exit and the
                        // jump to LoginActivity.
                        if (msg == "TOKEN_INVALID") {
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as WeparkApplication).exit()
                            AnkoInternals.internalStartActivity(requireActivity(), LoginActivity::class.java, arrayOf())
                        } else {
                            super.onError(code, msg)
                            refreshLayout.finishRefresh(false)
                        }
                        // Runs on both error branches, so the loading dialog is dismissed
                        // whichever path was taken.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
                })
    }

    companion object {
        const val TYPE_DISCOUNT = 1
        const val TYPE_ADDITIONAL = 2
        /**
         * The type is stored in the arguments bundle so it is read back by the lazy type property.
         */
        fun newInstance(type: Int): WelfareFragment {
            return WelfareFragment().apply { arguments = bundleOf("type" to type) }
        }
    }
}
