/*
 * Shows a dialog with a count of class hours not yet assigned and a list of courses, where the
 * user picks one row and confirms it. show() is the entry point: it sets the callback and packs
 * the count and the list into the fragment arguments. The lazy fields read those arguments the
 * first time initView uses them. On confirm, the chosen course's id goes to the callback and the
 * dialog closes.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCourse
import com.garbenor.wepark.ui.course.adapter.ClassHourChooseAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_wfp_classhour.*

class UndistributedClassHourialog :BaseDialogFragment(){


    companion object {
        /**
         * showDialog
         */

        fun show(fm: FragmentManager,count:Int,list:ArrayList<MyCourse>, callback: StringCallback): UndistributedClassHourialog {
            val dialog = UndistributedClassHourialog()
            dialog.callback=callback
            dialog.arguments = bundleOf("count" to count,"list" to list)
            dialog.showAllowingStateLoss(fm = fm, tag = "")

            return dialog
        }
    }

    // Missing arguments give a count of 0.
    val count by lazy { arguments?.getInt("count")?: 0 }

    val list by lazy { arguments?.getSerializable("list") as ArrayList<MyCourse> }

    // Kept only in memory, not in the arguments; while it is null, confirming just dismisses.
    var callback:StringCallback?=null

    val adapter by lazy {
        ClassHourChooseAdapter(list)
    }


    override fun initView() {
        mtvinfo.text="未分配课时数："+count
        tv_action.setOnClickListener {
            // adapter.checked is the selected row index, and it chooses which course id is
            // returned.
            callback?.onResult(list[adapter.checked].id)
            dismissAllowingStateLoss()
        }
        tv_cancel.setOnClickListener { dismissAllowingStateLoss() }



        mrl.layoutManager = LinearLayoutManager(context)
        mrl.adapter = adapter
        // Each row click stores its position and redraws every row, so the mark on the previously
        // chosen row is refreshed too.
        adapter.setOnItemClickListener { view, position ->
            adapter.checked=position
            adapter.notifyDataSetChanged()
        }
    }

    override fun setContentView(): Int {
        return R.layout.dialog_wfp_classhour
    }

    override fun setGravity(): Int = Gravity.CENTER

}
