/*
 * Shows a store's card page either as an HTML introduction in a WebView or as a paged list of
 * cards, depending on the showType the server returns. onFirstVisibleToUser wires up the list and
 * the refresh and load-more listeners, and getData fetches the current page for
 * WeparkApplication.storeId and switches which view is visible. The adapter's string callback
 * loads a card's students, lets the user pick one in a StringListDialog, fetches a new QR code and
 * writes it back into the shared cards list. Event codes 1 and 15 from EventBus trigger a refresh.
 * Each request handles a "TOKEN_INVALID" message by clearing the stored token and userId, calling
 * the application's exit and opening LoginActivity.
 */
package com.garbenor.wepark.ui.card

import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.StringListDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Card
import com.garbenor.wepark.network.entity.CardHomeBean
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.card.adapter.CardsAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.fragment_card.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

class CardFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.fragment_card
    }

    /**
     * One-based page index: refresh resets it to 1, load-more increments it before the request,
     * and a failed load-more rolls it back.
     */
    private var page = 1
    /**
     * The adapter reads this list directly, so every change to it must be followed by a notify
     * call on cardAdapter.
     */
    private val cards = ArrayList<Card>()
    private val cardAdapter = CardsAdapter(cards)
    /**
     * The last introduction HTML loaded into the WebView, kept so that a refresh with unchanged
     * content does not reload the page.
     */
    private var h5Content = ""
    override fun onFirstVisibleToUser() {
        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = cardAdapter
        // Registering here means onEvent only receives events after the fragment has first become
        // visible; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        getData()
        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // If this page fails to load, getData decrements page again, so the next load-more
            // retries the same page.
            page++
            getData()
        }
        initWebView()
        cardAdapter.setOnItemClickListener { view, position ->
            if(cards[position].qrCode.isNullOrEmpty()){
                startActivity<CardDetailActivity>("id" to cards[position].id)
            }
        }
        cardAdapter.callback = object : StringCallback {
            // The string carries the adapter position, which is parsed back to an index into
            // cards.
            override fun onResult(position: String) {
                val card = cards[position.toInt()]
                HttpManager.getStudentListByCarId(card.id)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@CardFragment) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            dismissDialog()
                            // Null data gives an empty name list, so the dialog opens with no
                            // entries.
                            val students: List<Student>? = data as List<Student>?
                            val studentListDialog =
                                StringListDialog()
                            val stringList = students?.map {
                                // A null name becomes an empty string rather than being dropped,
                                // so each dialog index still points at the same Student.
                                it.name ?: ""
                            } ?: arrayListOf()
                            val sList = ArrayList<String>()
                            sList.addAll(stringList)
                            // This is -1 when the card's current studentName is not in the list,
                            // and that value is passed on as "checked".
                            val index = sList.indexOf(card.studentName)
                            studentListDialog.arguments = bundleOf("list" to sList, "checked" to index)
                            studentListDialog.callback = object : StringCallback {
                                override fun onResult(rst: String) {
                                    // rst is the index the user chose in the dialog, and it maps
                                    // straight onto students because the names were mapped
                                    // one-to-one; a null student id is sent as an empty string.
                                    HttpManager.getQrCodeByStudentId(card.id,students!![rst.toInt()].id ?: "")
                                        .defaultScheduler()
                                        .subscribe(object : ResultDataSubscriber<Any>(this@CardFragment) {
                                            override fun onSuccess(msg: String?, data: Any?) {
                                                dismissDialog()
                                                val cardNew =
                                                    data as Card?
                                                card.studentName = cardNew?.studentName?:""
                                                card.qrCode = cardNew?.qrCode?:""
                                                card.endTime = cardNew?.endTime?:""
                                                // Only the changed row is rebound, using the
                                                // position from the outer callback.
                                                cardAdapter.notifyItemChanged(position.toInt())
                                            }

                                            override fun isShowToast() = true

                                            override fun onError(code: Int, msg: String) {
                                               // The invalid-token case is detected from the
                                               // message text, not from the code.
                                               if (msg == "TOKEN_INVALID") {
                                                    SPUtils.instance()
                                                        .remove("token")
                                                        .remove("userId")
                                                        .apply()
                                                    (activity!!.application as WeparkApplication).exit()
                                                    startActivity<LoginActivity>()
                                                } else {
                                                    super.onError(code, msg)
                                                }
                                                // The loading dialog is dismissed on both branches,
                                                // including after moving to login.
                                                dismissDialog()
                                            }
                                        })
                                }
                            }
                            // showAllowingStateLoss lets the dialog open even if the fragment's
                            // state has already been saved by the time the async response arrives.
                            studentListDialog.showAllowingStateLoss(childFragmentManager,"change")
                        }

                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            if (msg == "TOKEN_INVALID") {
                                SPUtils.instance()
                                    .remove("token")
                                    .remove("userId")
                                    .apply()
                                (activity!!.application as WeparkApplication).exit()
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


    private fun initWebView() {
        val webSettings = webView.settings
        //允许js代码
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        //开启DOM storage API 功能
        webSettings.domStorageEnabled = true
        // The empty clients keep link navigation inside the WebView instead of passing it to an
        // external browser.
        webView.webChromeClient = object : WebChromeClient() {
        }
        webView.webViewClient = object : WebViewClient() {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(e: EmptyEvent) {
        // The isAdded check keeps refreshLayout from being touched when the fragment is not
        // attached.
        if ((e.code == 1 || e.code == 15) && isAdded) {
            // autoRefresh starts the refresh, which runs the refresh listener, so page is reset to
            // 1 and the data is fetched again.
            refreshLayout.autoRefresh()
        }
    }

    private fun getData() {
        // Without a selected store no request is sent and only a toast is shown.
        if (WeparkApplication.storeId.isEmpty()) {
            myToast("请先选择门店")
        } else {
            HttpManager.getHuiminAgreementAndList(WeparkApplication.storeId, page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this@CardFragment) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        dismissDialog()
                        val bean: CardHomeBean? = data as CardHomeBean?
                        refreshLayout.finishRefresh()
                        if (bean != null) {
                            // The elvis operator binds tighter than ==, so a null showType counts
                            // as 1 and shows the HTML introduction; any other value shows the card
                            // list.
                            if (bean.showType ?: 1 == 1) {
                                visible(webView)
                                gone(refreshLayout)
                                if (h5Content != bean.introduce) {
                                    // The content is loaded with a null base URL, after a head
                                    // whose viewport and styles fit images and the body to the
                                    // screen width.
                                    webView.loadDataWithBaseURL(
                                        null,
                                        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style><style>*{margin:0;padding:0}</style></head><body>" + (bean.introduce
                                            ?: ""),
                                        "text/html",
                                        "utf-8",
                                        null
                                    )
                                }
                                h5Content = bean.introduce ?: ""
                            } else {
                                gone(webView)
                                visible(refreshLayout)
                                // Page 1 replaces the list and later pages append to it, for
                                // example 10 cards followed by 10 more gives 20 rows.
                                if (page == 1)
                                    cards.clear()
                                cards.addAll(bean.cardList ?: ArrayList())
                                cardAdapter.notifyDataSetChanged()
                                // An empty list after a refresh marks the whole layout as having
                                // no more data.
                                if (cards.isEmpty()) {
                                    refreshLayout.finishRefreshWithNoMoreData()
                                } else {
                                    // A later page that comes back empty while earlier cards are
                                    // still shown ends loading with no more data; page keeps its
                                    // increased value.
                                    if (bean.cardList.isNullOrEmpty()) {
                                        refreshLayout.finishLoadMoreWithNoMoreData()
                                    } else {
                                        if (page == 1)
                                            refreshLayout.finishRefresh()
                                        else
                                            refreshLayout.finishLoadMore()
                                    }
                                }
                            }
                        }
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        if (msg == "TOKEN_INVALID") {
                            // The refresh is finished as failed before leaving for the login
                            // screen, so its indicator stops.
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance()
                                .remove("token")
                                .remove("userId")
                                .apply()
                            (activity!!.application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        } else {
                            super.onError(code, msg)
                            // For example, if loading page 3 fails, page goes back to 2 and the
                            // load-more is finished as failed; a failure on page 1 finishes the
                            // refresh instead.
                            if (page > 1) {
                                page--
                                refreshLayout.finishLoadMore(false)
                            } else {
                                refreshLayout.finishRefresh(false)
                            }
                        }
                        dismissDialog()
                    }
                })
        }
    }
}
