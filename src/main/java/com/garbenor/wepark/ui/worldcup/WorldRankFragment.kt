/*
 * Shows a ranking list in a pull-to-refresh list inside MyWorldActivity and reloads it when the
 * user changes the period filter, the game filter or the city/country tab, or when an EventBus
 * event with code 14 arrives. Each filter handler stores its choice in the year, time or gameId
 * fields or in the tabs' selected state, then triggers a refresh whose listener calls getData.
 * getData reads that state, queries HttpManager, replaces the list contents and hands the user's
 * own entry to the host activity. All wiring, including EventBus registration, happens once in
 * onFirstVisibleToUser, and onDestroy unregisters.
 */
package com.garbenor.wepark.ui.worldcup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.RankFilterNewDialog
import com.garbenor.wepark.dialog.RankGameDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.WorldRank
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.WorldRankAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.fragment_world_rank.view.*

import org.jetbrains.anko.startActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WorldRankFragment : BaseFragment() {
    /**
     * Backing list shared with the adapter; getData mutates it in place and then notifies, so this
     * reference must stay the same object.
     */
    private val list = arrayListOf<WorldRank>()
    private val adapter = WorldRankAdapter(list)

    /**
     * The tab buttons live in the host activity; the cast throws if the host is not
     * MyWorldActivity, and lazy defers the lookup until the first use after attachment.
     */
    private val rb_city by lazy {
        (requireActivity() as MyWorldActivity).rbCity
    }

    private val rb_country by lazy {
        (requireActivity() as MyWorldActivity).rbCountry
    }

    /**
     * Filter state read by getData; the filter callback always clears one of year and time, so at
     * most one of them is non-null, and a null in any of the three is passed through as is.
     */
    private var year: Int? = null
    private var time: String? = null
    private var gameId:String? = null

    override fun contentViewId(): Int {
        return R.layout.fragment_world_rank
    }

    override fun onFirstVisibleToUser() {
        EventBus.getDefault().register(this)
        requireView().rv_list.layoutManager = LinearLayoutManager(requireContext())
        requireView().rv_list.adapter = adapter
        requireView().refreshLayout.setOnRefreshListener { getData() }

        getData()

        requireView().tv_filter.clickDelay {
            // While a load is running, the filter cannot be changed, so the filter state is not
            // altered mid-request.
            if (requireView().refreshLayout.isRefreshing){
                myToast("等待刷新")
            } else {
                RankFilterNewDialog().apply {
                    setCallback(object : RankFilterNewDialog.Callback {
                        override fun onOk(s: String) {
                            this@WorldRankFragment.requireView().tv_filter.text = s
                            // Three label shapes are handled: the overall label clears both
                            // filters; a label ending in the year character sets year from its
                            // first four characters, so a label starting with 2021 gives 2021;
                            // anything else is read as a year plus a quarter.
                            if (s == "总排名") {
                                year = null
                                time = null
                            } else if (s.endsWith("年")) {
                                year = s.take(4).toInt()
                                time = null
                            } else {
                                year = null
                                val s1 = s.take(4)
                                // quarter digit follows the four-digit year
                                val quarter = s.substring(5, 6).toInt()

                                time = "2020-01-01 - 2022-03-31"

                                // Maps the quarter to an inclusive date span built on the year
                                // prefix: prefix 2021 with digit 3 gives "2021-07-01 -
                                // 2021-09-30"; a digit outside 1 to 4 gives an empty string, and a
                                // non-digit at index 5 makes toInt throw.
                                time = when (quarter) {
                                    1 -> "$s1-01-01 - $s1-03-31"
                                    2 -> "$s1-04-01 - $s1-06-30"
                                    3 -> "$s1-07-01 - $s1-09-30"
                                    4 -> "$s1-10-01 - $s1-12-31"
                                    else -> ""
                                }
                            }

                            // autoRefresh fires the refresh listener set above, which calls
                            // getData with the new filter.
                            this@WorldRankFragment.requireView().refreshLayout.autoRefresh()
                        }
                    })

                }.showAllowingStateLoss(childFragmentManager, "filter")
            }
        }

        requireView().tv_game.clickDelay {
            RankGameDialog().apply {
                setCallback(object : RankGameDialog.Callback{
                    override fun onOk(name: String, id: String) {
                        this@WorldRankFragment.requireView().tv_game.text = name
                        // An empty id from the dialog is stored as null.
                        gameId = if (id.isEmpty()) null else id
                        this@WorldRankFragment.requireView().refreshLayout.autoRefresh()
                    }
                })
            }.showAllowingStateLoss(childFragmentManager, "game")
        }

        rb_city.setOnClickListener {
            if (requireView().refreshLayout.isRefreshing){
                myToast("等待刷新")
            } else {
                // The tabs are toggled by hand through isSelected, which getData reads to choose
                // the category.
                rb_city.isSelected = true
                rb_country.isSelected = false
                requireView().refreshLayout.autoRefresh()
            }
        }

        rb_country.setOnClickListener {
            if (requireView().refreshLayout.isRefreshing){
                myToast("等待刷新")
            } else {
                rb_city.isSelected = false
                rb_country.isSelected = true
                requireView().refreshLayout.autoRefresh()
            }
        }


    }

    /**
     * Builds the request from the current tab, the filter fields and the host activity's stu,
     * falling back to an empty id and 0 when stu is null.
     */
    private fun getData() {
        val activity = requireActivity() as MyWorldActivity

        // 2 when the city tab is selected, otherwise 1
        val category = if (rb_city.isSelected) 2 else 1

        HttpManager
            .getWorldCupRank(activity.stu?.id?:"",activity.stu?.isStudent ?: 0,
                category,
                time,
                year,
                gameId
            )
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<WorldRank>>(this@WorldRankFragment) {
                override fun onSuccess(msg: String?, data: List<WorldRank>?) {
                    dismissDialog()
                    list.clear()
                    // Null data empties the list instead of keeping the old rows.
                    list.addAll(data ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                    requireView().refreshLayout.finishRefresh()
                    // The first row flagged with oneself == 1 becomes the activity's own-rank
                    // entry, or null if there is none, and showMineRank then displays it.
                    activity.mineRank = data?.filter { it.oneself==1 }?.firstOrNull()
                    activity.showMineRank()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    // For an invalid token, the stored token and userId are removed, the
                    // application's exit routine runs and the login screen opens; all other errors
                    // go to the base handler.
                    if (msg.equals("TOKEN_INVALID")){
                        requireView().refreshLayout.finishRefresh(false)
                        SPUtils.instance().remove("token").remove("userId").apply()

                        val application = this@WorldRankFragment.activity!!.application as WeparkApplication
                        application.exit()
                        this@WorldRankFragment.requireActivity().startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                        requireView().refreshLayout.finishRefresh(false)
                    }
                    dismissDialog()
                }
            })
    }

    @Subscribe
    fun refreshList(e: EmptyEvent){
        // Only events with code 14 reload the list; view can be null once the fragment's view is
        // gone, hence the safe calls.
        when(e.code){
            14->{
                view?.refreshLayout?.autoRefresh()
            }
        }
    }

    /**
     * Undoes the EventBus registration made in onFirstVisibleToUser.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
