/*
 * Lists reservation records in four ReserveRecordFragment tabs, built with indexes 0–3 inside a
 * view pager. It keeps the filter values search and time in public fields. The search button and
 * the time popup set those fields before calling refresh on the fragment currently shown, so only
 * the visible tab reloads straight away.
 */
package com.garbenor.wepark.ui.course

import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.TimeFilterPop
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_reserve_record.*

class ReserveRecordActivity:TransparentStatusBarActivity(){

    val id by lazy {
        intent.getStringExtra("id")
    }

    override fun setContentView(): Int {
        return R.layout.activity_reserve_record
    }

    override fun initClick() {
        clickDelay(tv_search){
            val s = et_search.text.toString()
            // A blank search box is stored as null rather than as an empty string.
            search = if(s.isNullOrEmpty())null else s
            (frags[view_pager.currentItem] as ReserveRecordFragment).refresh()
        }
        cb_type.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                val pop = TimeFilterPop(this)
                pop.setCallback(object : StringCallback {
                    override fun onResult(rst: String) {
                        cb_type.text = rst
                        // Maps the chosen popup label to a code: the week, month and year options
                        // give 1, 2 and 3, and any other label gives 0.
                        time = when(rst){
                            "最近一周"-> 1
                            "最近一月"-> 2
                            "最近一年"-> 3
                            else->0
                        }
                        (frags[view_pager.currentItem] as ReserveRecordFragment).refresh()
                    }
                })
                pop.showAsDropDown(cb_type)
                // Unchecks the box when the popup closes, so the next check opens it again. The
                // unchecked callback does nothing.
                pop.setOnDismissListener(PopupWindow.OnDismissListener {
                    cb_type.isChecked = false
                })
            }
        }
    }

    var search :String?=null
    var time :Int ?=null
    private val frags = ArrayList<Fragment>()

    override fun initView() {

        // The order of these fragments must match the tab titles passed to setViewPager.
        frags.add(ReserveRecordFragment.newInstance(0))
        frags.add(ReserveRecordFragment.newInstance(1))
        frags.add(ReserveRecordFragment.newInstance(2))
        frags.add(ReserveRecordFragment.newInstance(3))

        tab_top.setViewPager(view_pager, arrayOf("全部", "待上课", "已完成","已取消"),this, frags)

        tv_1.text = "当前运动营成员：${intent.getStringExtra("name")}"

    }

}
