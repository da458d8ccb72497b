/*
 * Shows the user's purchased cards in a paged, pull-to-refresh list, and lets the user open a
 * card's details or ask for a refund. The refresh and load-more listeners set page and then call
 * getData. getData loads that page from HttpManager, replaces or extends the shared cards list
 * that the adapter displays, and settles the refresh layout's state. A refund goes through
 * ReturnDialog, then HttpManager.refund, then an automatic refresh. Error codes 700 and 600 from
 * either request clear the stored token and userId, exit the application and open LoginActivity.
 */
package com.garbenor.wepark.ui.card

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ReturnDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.MyCardBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.card.adapter.MyCardsAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_my_card.*
import org.jetbrains.anko.startActivity

class MyCardActivity : TransparentStatusBarActivity() {
    /**
     * Page number sent with the next list request; it is reset to 1 on refresh, raised on
     * load-more and lowered again if a later page fails.
     */
    var page = 1
    /**
     * The adapter holds this same list, so getData changes it in place and then notifies the
     * adapter instead of handing over a new list.
     */
    private val cards = arrayListOf<MyCardBean>()
    private val cardAdapter = MyCardsAdapter(cards)

    override fun initClick() {
        // The adapter reports a refund request as the card's position in text form, which is
        // parsed back into an index into cards.
        cardAdapter.callback = object :StringCallback{
            override fun onResult(rst: String) {
                // rst is the position of the card to refund
                ReturnDialog.show(supportFragmentManager,cards[rst.toInt()].salesMoney,object :StringCallback{
                    override fun onResult(s: String) {
                        // The position is read again when the dialog confirms, so it indexes
                        // whatever cards holds at that moment.
                        HttpManager.refund(cards[rst.toInt()].id).defaultScheduler()
                            .subscribe(object :ResultDataSubscriber<Any>(this@MyCardActivity){
                                override fun onSuccess(msg: String?, data: Any?) {
                                    myToast("退款成功")
                                    // Reloads from page 1 so the refunded card's new status is
                                    // shown.
                                    refreshLayout.autoRefresh()
                                    dismissDialog()
                                }
                                override fun isShowToast(): Boolean = true
                                override fun onError(code: Int, msg: String) {
                                    // Codes 700 and 600 end the session: the saved credentials are
                                    // removed and the user is sent to log in, while other codes go
                                    // to the base subscriber's handling.
                                    if (code==700||code==600){
                                        SPUtils.instance().remove("token").remove("userId").apply()
                                        (application as WeparkApplication).exit()
                                        startActivity<LoginActivity>()
                                    }else{
                                        super.onError(code, msg)
                                    }
                                    dismissDialog()
                                }
                            })
                    }
                })
            }
        }
        // Opens the detail screen only for cards that are neither refunded (status 3) nor expired
        // (isExpire 1); otherwise a toast gives the reason.
        cardAdapter.setOnItemClickListener { _, i ->
            //各种判断
            cards[i].apply {
                //已退款，不处理
                if (status==3){
                    myToast("当前玩湃惠民卡已退款")
                }
                //已过期，不处理
                else if (isExpire==1){
                    myToast("当前玩湃惠民卡已过期")
                }
                //正常开始处理
                else{
                    startActivity<MyCardDetailActivity>(
                            "id" to id
                    )
                }
            }
        }
    }

    override fun initView() {
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = cardAdapter

        refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            getData()
        }
        // Opens the detail screen for the tapped card by passing its id, without checking status
        // or expiry.
        cardAdapter.setOnItemClickListener { _, i ->
            startActivity<MyCardDetailActivity>(
                    "id" to cards[i].id
            )
        }
        // Fires the refresh listener, so page 1 loads as soon as the screen opens.
        refreshLayout.autoRefresh()
    }

    private fun getData() {
        HttpManager.myHuiminCardList(page).defaultScheduler()
                .subscribe(object :ResultDataSubscriber<List<MyCardBean>>(this){
                    override fun onSuccess(msg: String?,data: List<MyCardBean>?) {
                        refreshLayout.finishRefresh()
                        // A null body leaves the list and page as they were.
                        if (data!=null){
                            refreshLayout.visible()
                            // Page 1 replaces the list and later pages append to it. For example,
                            // a refresh returning 10 cards leaves 10, and a load-more of 5 more
                            // leaves 15.
                            if (page == 1) cards.clear()
                            cards.addAll(data)
                            cardAdapter.notifyDataSetChanged()
                            // An empty list after merging stops all loading. An empty page on a
                            // non-empty list only stops load-more, for example when page 3 returns
                            // nothing after 20 cards.
                            if (cards.isEmpty())
                                refreshLayout.finishRefreshWithNoMoreData()
                            else if (data.isEmpty()) //优先级高一些
                                refreshLayout.finishLoadMoreWithNoMoreData()
                            else if (page == 1)
                                refreshLayout.finishRefresh()
                            else
                                refreshLayout.finishLoadMore()
                        }
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean = true
                    override fun onError(code: Int, msg: String) {
                        if (code==700||code==600){
                            refreshLayout.finishRefresh(false)
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }else{
                            super.onError(code, msg)
                            refreshLayout.finishRefresh(false)
                            // Rolling back means the next load-more asks for the same page again:
                            // if page 3 fails, page returns to 2 and the next pull requests 3.
                            if (page > 1) {
                                page--
                                refreshLayout.finishLoadMore(false)
                            }
                        }
                        dismissDialog()
                    }
                })
    }

    override fun setContentView(): Int = R.layout.activity_my_card
}
