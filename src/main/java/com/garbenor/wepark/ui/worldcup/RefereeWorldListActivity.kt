/*
 * Shows a searchable list of world cup entries for referees, filtered by competition site.
 * initView wires both lists and starts two requests. getData loads the entries into datas through
 * RefereeWorldListDataSubscriber, and getSite fills typeList and filters through
 * RefereeWorldListSiteSubscriber. Search and filter taps store their values in search and type,
 * then call refreshLayout.autoRefresh, whose listener reruns getData with those values. An
 * EventBus event with code 17 also reloads the list.
 */
package com.garbenor.wepark.ui.worldcup

import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.visible

import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import com.garbenor.wepark.ui.worldcup.adapter.RefereeWorldAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay

import kotlinx.android.synthetic.main.activity_course.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 裁判员世界杯列表页
 */

class RefereeWorldListActivity : TransparentStatusBarActivity(){

    /**
     * Index 0 is the "全部" entry with no id, and server sites are appended after it so that
     * positions match filters. For example, sites A (id 3) and B (id 5) give [全部, A, B], and
     * tapping position 2 sets type to 5.
     */
    val typeList= arrayListOf(CommonData(name = "全部"))
    var search: String?=null //搜索内容
    var type:Int?=null //赛点
    /**
     * Stays empty until getSite succeeds, then holds the names of typeList in the same order.
     */
    val filters = arrayListOf<String>()  //赛点筛选
    val filterAdapter = FilterAdapter(filters)
    val datas = arrayListOf<WorldCupBean>() //列表数据

    val adapter = RefereeWorldAdapter(datas)
    override fun initClick() {
        //搜索
        tv_search.clickDelay {
            val content = et_search.text.toString()
            // A blank box sends null, so the request is not narrowed by text.
            search = if(content.isEmpty()) null else content
            refreshLayout.autoRefresh()
        }
        filterAdapter.setOnItemClickListener { view, position ->
            type = if (position==0) null else typeList[position].id
            filterAdapter.checkedIndex = position
            filterAdapter.notifyDataSetChanged()
            cb_type.text = if (position == 0) "所在赛点" else typeList[position].name
            // Unchecking fires the checked-change listener below, which hides the filter panel.
            cb_type.isChecked=false
            refreshLayout.autoRefresh()
        }
        cb_type.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked){
                closeFilter()

            }else{
                bg_filter.visible()
                rv_filter.visible()
                val animation = AnimationUtils.loadAnimation(this, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)
            }
        }
        // Tapping the dimmed background only unchecks the toggle, and the listener does the
        // closing.
        bg_filter.setOnClickListener {
            cb_type.isChecked=false
        }

        adapter.setOnItemClickListener { view, position ->
        }

    }

    override fun setContentView(): Int {
        return R.layout.activity_course
    }
    override fun initView() {
        et_search.hint="搜索"
        cb_type.text="所在赛点"

        // Hides controls of the shared course layout that this list does not show.
        mtvybmcourse.gone()
        cb_shop.invisible()
        tv_sale.invisible()
        tv_distance.invisible()

        rv_course.layoutManager=LinearLayoutManager(this)
        rv_course.adapter=adapter

        // The autoRefresh calls from search and filter land here, so each reload reads the current
        // type and search.
        refreshLayout.setOnRefreshListener {
            getData()
        }

        getData()


        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter
        getSite()

        // Paired with unregister in onDestroy; refreshEvent only receives events while registered.
        EventBus.getDefault().register(this)

    }
    private fun getData() {
        HttpManager.getWorldCupListCoach(type,search)
          .defaultScheduler()
          .subscribe(
              RefereeWorldListDataSubscriber(
                  this,
                  true,
                  this,
                  this,
                  this
              )
          )
    }
    private fun getSite(){
        HttpManager.getWorldCupStore()
            .defaultScheduler()
            .subscribe(
                RefereeWorldListSiteSubscriber(this, true, this, this)
            )
    }
    private fun closeFilter(){
        bg_filter.gone()
        rv_filter.gone()
    }

    @Subscribe
    fun refreshEvent(e: EmptyEvent){
        if (e.code==17){
            getData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
