/*
 * Reuses the student picker layout to show shop names from the arguments, with its add button
 * hidden. The user marks one row, and confirming sends that row's position, not its name, through
 * callback as a string.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.invisible
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.welfare.adapter.ShopCheckAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_choose_student.*

class ChooseGoodsShopDialog : BaseDialogFragment() {
    var callback: StringCallback? = null

    override fun setContentView(): Int {
        return R.layout.dialog_choose_student
    }

    private val list = ArrayList<String>()
    private val adapter = ShopCheckAdapter(list)
    override fun initView() {
        // invisible rather than gone, so the button keeps its space in the layout.
        tv_add_student.invisible()
        rv_student.layoutManager = LinearLayoutManager(requireContext())
        rv_student.adapter = adapter
        list.addAll(arguments?.getStringArrayList("list") ?: arrayListOf())
        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { _, pos ->
            adapter.checked = pos
            adapter.notifyDataSetChanged()
        }
        tv_action.setOnClickListener {
            // Sends whatever the adapter holds, with no check that a row was chosen.
            callback?.onResult(adapter.checked.toString())
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }
}
