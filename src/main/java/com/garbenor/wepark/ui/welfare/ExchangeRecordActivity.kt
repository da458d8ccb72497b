/*
 * Shows three record pages in a ViewPager under tabs for all, to-use and used, along with a
 * drop-down list that filters by goods type. Switching pages or picking a filter calls refresh on
 * the affected ExchangeRecordFragment. The chosen filter is kept in type.
 */
package com.garbenor.wepark.ui.welfare

import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.FilterAdapter
import kotlinx.android.synthetic.main.activity_exchange_record.*

class ExchangeRecordActivity: TransparentStatusBarActivity(){
    private val index by lazy { intent.getIntExtra("index", 0) }
    // The fragments are created with arguments 0, 2 and 1 in that order. So the to-use tab at
    // position 1 gets 2, and the used tab at position 2 gets 1.
    private val frags by lazy {
        val fl = ArrayList<Fragment>()
        fl.add(ExchangeRecordFragment.newInstance(0))
        fl.add(ExchangeRecordFragment.newInstance(2))
        fl.add(ExchangeRecordFragment.newInstance(1))
        fl
    }
    // Null means no filter; otherwise it holds the typeList index that was picked, 1 to 4.
    var type: Int? = null

    private val typeList = arrayListOf("全部", "实体商品", "运动营商品", "门票商品", "优惠券")
    private val filterAdapter by lazy { FilterAdapter(typeList) }
    override fun setContentView(): Int {
        return R.layout.activity_exchange_record
    }
    override fun initView() {
        rv_filter.layoutManager = LinearLayoutManager(this)
        rv_filter.adapter = filterAdapter

        tab_top.setViewPager(
            view_pager, arrayOf("全部","待使用", "已使用"), this, frags
        )
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                (frags[position] as ExchangeRecordFragment).refresh()
            }
        })
        // A limit of 3 covers all three pages, so none of them is destroyed when it goes off
        // screen.
        view_pager.offscreenPageLimit = 3
        // Starts on the tab given by the "index" extra, which defaults to 0.
        view_pager.currentItem = index

    }

    override fun initClick() {
        tv_filter.setOnCheckedChangeListener { _, b ->
            if (!b) {
                closeFilter()
            } else {
                visible(bg_filter)
                visible(rv_filter)
                val animation = AnimationUtils.loadAnimation(this@ExchangeRecordActivity, R.anim.popup_in_from_top)
                rv_filter.startAnimation(animation)
            }
        }
        // type is set before the current page refreshes; for example, picking index 3 sets type to
        // 3 and the label to "门票商品". Unchecking tv_filter at the end fires its listener, which
        // closes the list.
        filterAdapter.setOnItemClickListener { _, i ->
            filterAdapter.checkedIndex = i
            tv_filter.text = if (i == 0) "商品类型" else typeList[i]
            type = if (i == 0) null else i
            (frags[view_pager.currentItem] as ExchangeRecordFragment).refresh()
            filterAdapter.notifyDataSetChanged()
            tv_filter.isChecked = false
        }
    }

    private fun closeFilter() {
        gone(bg_filter)
        gone(rv_filter)
    }

}
