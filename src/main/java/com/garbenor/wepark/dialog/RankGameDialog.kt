/*
 * Shows a bottom-anchored dialog with a paged list of world-cup entries from a rank query, and
 * reports the picked entry's name and id through Callback. onViewCreated wires the list, the
 * search button and the refresh layout. The refresh and load-more listeners set page and call
 * getData, which fetches with the host MyWorldActivity's stu and the current name filter, then
 * refills or extends the list. The mutable state is page, list (shared with the adapter), name and
 * adapter.checke, the selected row, where -1 means none.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import com.garbenor.wepark.ui.worldcup.adapter.GameFilterAdapter
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.dialog_rank_game.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

class RankGameDialog : DialogFragment() {

    /**
     * 1-based. Refresh resets it to 1 and load-more increments it before fetching. A failed fetch
     * past page 1 decrements it again, so the next load-more retries the same page.
     */
    private var page = 1
    /**
     * The adapter holds this same instance, so getData mutates it in place and then notifies the
     * adapter.
     */
    private val list = arrayListOf<WorldCupBean>()
    private val adapter = GameFilterAdapter(list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.dialog_rank_game, container, false)
        return view
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Full width and content height, pinned to the bottom. The soft keyboard does not resize
        // or pan the window.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }
    /**
     * When no callback is set, the action button only dismisses.
     */
    private var callback: Callback? = null
    fun setCallback(callback: Callback){this.callback=callback}
    interface Callback {
        fun onOk(name: String, id: String)
    }
    /**
     * Search filter passed to the request as is; null means unfiltered.
     */
    private var name: String? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rv_game.layoutManager = LinearLayoutManager(requireContext())
        rv_game.adapter=adapter
        // Stores the tapped position as the selection and redraws every row.
        adapter.setOnItemClickListener { view, pos ->
            adapter.checke=pos
            adapter.notifyDataSetChanged()
        }
        filter_refreshLayout.setOnRefreshListener {
            page = 1
            getData()
        }
        filter_refreshLayout.setOnLoadMoreListener {
            ++page
            getData()
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_action.setOnClickListener {
            // -1 means nothing is selected, initially or after a page-1 reload. In that case the
            // fixed placeholder label is sent with an empty id.
            if (adapter.checke==-1){
                callback?.onOk("赛事名称","")
            }else{
                // A null worldCupId is sent as "".
                callback?.onOk(list[adapter.checke].name,list[adapter.checke].worldCupId?:"")
            }
            dismiss()
        }
        tv_search.clickDelay {
            val s = et_search.text.toString()
            // Blank input clears the filter. autoRefresh then goes through the refresh listener
            // above, which resets page to 1.
            name =if (s.isEmpty()) null else s
            filter_refreshLayout.autoRefresh()
        }
        filter_refreshLayout.autoRefresh()
    }


    private fun getData() {
        // Throws ClassCastException if the dialog is hosted by any other activity. A missing stu
        // sends "" and 0.
        val activity = requireActivity()as MyWorldActivity
        HttpManager.getWorldCupListFromRank(activity.stu?.id?:"",activity.stu?.isStudent?:0,page,name)
            .defaultScheduler()
            .subscribe(object :ResultDataSubscriber<List<WorldCupBean>>(activity){

                override fun onSuccess(msg: String?, data: List<WorldCupBean>?) {
                    // A first page replaces the list and clears the selection, because old
                    // positions no longer match.
                    if (page == 1) {
                        list.clear()
                        adapter.checke = -1
                    }
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    // Empty list overall: refresh ends with no more data. Empty page after loaded
                    // rows: load-more ends with no more data. For example, page 3 returning []
                    // with 20 rows loaded gives finishLoadMoreWithNoMoreData.
                    if (list.isEmpty()) {
                        filter_refreshLayout.finishRefreshWithNoMoreData()
                    } else if (data == null || data.isEmpty()) {
                        filter_refreshLayout.finishLoadMoreWithNoMoreData()
                    } else if (page == 1) {
                        filter_refreshLayout.finishRefresh()
                    } else {
                        filter_refreshLayout.finishLoadMore()
                    }
                    activity.dismissDialog()

                }
                override fun isShowToast(): Boolean =true
                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 skip super.onError. They clear the stored token and
                    // userId, call the application's exit, and open LoginActivity.
                    if (
                        code == 700||code== 600

                    ) {
                        if (page == 1) {
                            filter_refreshLayout.finishRefresh(false)
                        } else {
                            filter_refreshLayout.finishLoadMore(false)
                        }
                        // Rolls back the increment made by the load-more listener.
                        if (page > 1) --page
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (activity.application as WeparkApplication).exit()
                        activity.startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        if (page == 1) {
                            filter_refreshLayout.finishRefresh(false)
                        } else {
                            filter_refreshLayout.finishLoadMore(false)
                        }
                        if (page > 1) --page
                    }
                    // Runs on both the success and the error path.
                    activity.dismissDialog()
                }
            })
    }

}
