/*
 * Shows a paged list of the user's site bookings, optionally filtered by a status type taken from
 * the fragment arguments. getData fetches the current page through HttpManager.queryMySite,
 * replaces the list on page 1 or appends to it otherwise, and then finishes the refresh layout's
 * refresh or load-more state. Tapping an item opens MyReservationActivity for a result; an OK
 * result, pay success or InfoEvent code 6 reloads from page 1. Pay buttons go through PayDialog
 * into pay, which picks the payment path by pay type. While an unpaid entry exists, a one-second
 * timer rebinds the adapter, and onDestroy cancels that timer and unregisters from EventBus.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Place
import com.garbenor.wepark.ui.course.MyReservationActivity
import com.garbenor.wepark.ui.home.adapter.MyPlaceAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.InfoEvent
import com.garbenor.wepark.utils.interfaces.StringCallback
import com.garbenor.wepark.utils.pay.PayInfo
import com.garbenor.wepark.utils.pay.PayListener
import com.garbenor.wepark.utils.pay.PayUtil
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.layout_common_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

class MyPlaceFragment : BaseFragment(), PayListener {
    /**
     * Missing arguments or a missing key both give -1, the same value as TYPE_ALL, which getData
     * sends as a null filter.
     */
    private val type by lazy { arguments?.getInt("type", -1) ?: -1 }

    /**
     * One-based. Pull-to-refresh resets it to 1, and load-more increments it before requesting.
     * The error handlers step it back so that a failed load-more is retried on the same page.
     */
    var page = 1

    /**
     * The adapter holds this same list, so every change here must be followed by a notify call on
     * the adapter.
     */
    val list = ArrayList<Place>()

    /**
     * PayDialog is given the item's payMoney and playPaiCoin. Its string result is parsed with
     * toInt and passed to pay as the pay type, together with the item's id.
     */
    private val callback = object : MyPlaceAdapter.Callback {
        override fun onPay(position: Int) {
            PayDialog.show(childFragmentManager, false, object : StringCallback {
                override fun onResult(rst: String) {
                    pay(list[position].id, rst.toInt())
                }
            }, list[position].payMoney, list[position].playPaiCoin)
        }
    }

    /**
     * This property has to stay below callback. Kotlin initialises properties in declaration
     * order, so callback would still be null here if it were declared later.
     */
    val adapter = MyPlaceAdapter(list, callback)

    /**
     * Both stay null until getData first sees an unpaid entry. The null check there ensures that
     * only one timer is ever created.
     */
    var timer: Timer? = null
    var task: TimerTask? = null

    override fun contentViewId() = R.layout.layout_common_list

    /**
     * The list and refresh listeners are set before the first getData call. The EventBus
     * registration made here is matched by the unregister call in onDestroy.
     */
    override fun onFirstVisibleToUser() {
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = adapter
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        getData()
        // Request code 1. onActivityResult refreshes on RESULT_OK without checking the request
        // code.
        adapter.setOnItemClickListener { _, i ->
            startActivityForResult(AnkoInternals.createIntent(requireActivity(), MyReservationActivity::class.java,
                    arrayOf<Pair<String, Any?>>("id" to list[i].id)), 1)
        }
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(e: InfoEvent) {
        // Code 7 carries a booking id as a String and marks every matching entry canceled locally,
        // with no reload. Code 6 calls autoRefresh, which fires the refresh listener and so resets
        // page to 1.
        when (e.code) {
            7 -> {
                val id = e.info as String
                for (i in list.indices) {
                    if (list[i].id == id) {
                        list[i].status = MyPlaceFragment.TYPE_CANCELED
                    }
                }
                adapter.notifyDataSetChanged()
            }
            6 -> {
                refreshLayout.autoRefresh()
            }
        }
    }

    private fun getData() {
        // A type of -1 becomes null, so no status filter is sent.
        HttpManager.queryMySite(page, if (type == -1) null else type)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<List<Place>>(this) {
                    override fun onSuccess(msg: String?, t: List<Place>?) {
                        dismissDialog()
                        // For example, a refresh with page 1 clears the old rows first, while a
                        // load-more for page 3 appends to the rows already shown.
                        if (page == 1)
                            list.clear()
                        list.addAll(t ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        // There are three outcomes. An empty merged list ends the refresh with no
                        // more data. A non-empty list whose latest page came back empty (say page
                        // 2 returns nothing after 20 rows) ends load-more with no more data.
                        // Anything else finishes the refresh or the load-more, depending on the
                        // page.
                        if (list.isEmpty()) {
                            refreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            if (t.isNullOrEmpty()) {
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            } else {
                                if (page == 1) {
                                    refreshLayout.finishRefresh()
                                } else {
                                    refreshLayout.finishLoadMore()
                                }
                            }
                        }
                        //判断是否有未支付订单，用于显示时间
                        if (list.filter { it.status == 0 }.isNotEmpty() && timer == null) {
                            // Status 0 equals TYPE_UN_PAY. Once started, the timer runs until
                            // onDestroy even if the unpaid entries later disappear.
                            timer = Timer()
                            task = object : TimerTask() {
                                override fun run() {
                                    // TimerTask runs on the timer's own thread, so the adapter is
                                    // notified through the UI thread. The first tick comes after
                                    // one second and then every second.
                                    requireActivity().runOnUiThread {
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            timer?.schedule(task, 1000, 1000)
                        }
                    }

                    override fun isShowToast() = true
                    override fun onError(code: Int, msg: String) {
                        // On an invalid token, the stored token and userId are removed, the app's
                        // exit routine runs and LoginActivity is opened. The refresh indicator is
                        // also finished as failed.
                        if (msg == "TOKEN_INVALID") {
                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                            }
                            // Undoes the page++ from load-more so the next attempt requests the
                            // same page again; a failed refresh keeps page 1.
                            if (page > 1) page--
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as WeparkApplication).exit()
                            requireActivity().startActivity<LoginActivity>()
                        } else {
                            // For other errors, the base subscriber handles the error (isShowToast
                            // returns true). The refresh or load-more is then marked failed, and
                            // page is rolled back as above.
                            super.onError(code, msg)
                            if (page == 1) {
                                refreshLayout.finishRefresh(false)
                            } else {
                                refreshLayout.finishLoadMore(false)
                            }
                            if (page > 1) page--
                        }
                        dismissDialog()
                    }
                })
    }

    private fun cancelOrder(position: Int) {
        val dialog = TipDialog()
        dialog.arguments = bundleOf("msg" to "确认取消本次预约吗？")
        dialog.setCallback(object : TipDialog.OnClickCallback {
            override fun onOk() {
                // The entry is marked canceled only after the server confirms the cancellation,
                // and only that row is rebound.
                HttpManager.cancelMySite(list[position].id)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Any>(this@MyPlaceFragment) {
                            override fun onSuccess(msg: String?, t: Any?) {
                                dismissDialog()
                                myToast("取消成功")
                                list[position].status = MyPlaceFragment.TYPE_CANCELED
                                adapter.notifyItemChanged(position)
                            }

                            override fun isShowToast() = true
                            override fun onError(code: Int, msg: String) {
                                // Same invalid-token handling as in getData, but there is no
                                // refresh indicator to finish here.
                                if (msg == "TOKEN_INVALID") {
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (activity!!.application as WeparkApplication).exit()
                                    requireActivity().startActivity<LoginActivity>()
                                } else {
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
            }

            override fun onCancel() {
            }
        })
        dialog.showAllowingStateLoss(childFragmentManager, "cancel")
    }

    fun pay(s: String, payType: Int) {
        // Requests payment data for an existing booking id. Pay type 2 goes to Alipay with
        // orderInfo (an empty string if it is absent). Type 3 completes at once and refreshes the
        // list. Any other type goes to WeChat with the whole PayInfo.
        HttpManager.continuePaymentMySite(s, payType)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                    override fun onSuccess(msg: String?, t: PayInfo?) {
                        dismissDialog()
                        if (payType == 2) {
                            PayUtil.aliPay(requireContext(), t?.orderInfo ?: "")
                        } else if (payType == 3) {
                            onPaySuccess()
                        } else {
                            PayUtil.weChatPay(t!!)
                        }
                    }

                    override fun isShowToast() = true
                    override fun onError(code: Int, msg: String) {
                        // Same invalid-token logout path as in getData.
                        if (msg == "TOKEN_INVALID") {
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity!!.application as WeparkApplication).exit()
                            requireActivity().startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                        }
                        dismissDialog()
                    }

                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result from a started activity reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling here stops the task from touching requireActivity after the fragment is gone.
        timer?.cancel()
        timer = null
        task = null
        PayUtil.removePayListener(this)
    }

    override fun onPaySuccess() {
        // Reloads page 1 so the paid booking shows its new status.
        refreshLayout.autoRefresh()
    }

    override fun onPayError(msg: String) {
        myToast(msg)
    }

    override fun onPayCancel() {

    }

    /**
     * These are booking status values. TYPE_ALL matches the -1 default for type, and TYPE_UN_PAY
     * matches the status check that starts the timer.
     */
    companion object {
        const val TYPE_ALL = -1
        const val TYPE_UN_PAY = 0
        const val TYPE_UN_USE = 1
        const val TYPE_USING = 2
        const val TYPE_EXPIRE = 4
        const val TYPE_CANCELED = 5

        /**
         * Stores type under the key that the lazy type property reads.
         */
        fun newInstance(type: Int): MyPlaceFragment {
            val fragment = MyPlaceFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }
}
