package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.callPhone
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.home.adapter.StringAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback

/**
 * Bottom list of strings. Without a "checked" argument a tap calls the tapped number; with one it
 * reports the position.
 */
class StringListDialog : BaseDialogFragment() {
    private val list: ArrayList<String> by lazy {
        // With no arguments the list is empty rather than null.
        arguments?.getStringArrayList("list") ?: ArrayList()
    }
    private val adapter: StringAdapter by lazy {
        StringAdapter(list, true)
    }

    /**
     * This is null when no "checked" argument is given, so a tap takes the call path.
     */
    private val checked: Int? by lazy {
        arguments?.takeIf { it.containsKey("checked") }?.getInt("checked")
    }

    var callback: StringCallback? = null

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The dialog is dismissed first, then the item is acted on.
        adapter.setOnItemClickListener { _, position ->
            dismissAllowingStateLoss()
            if (checked == null)callPhone(list[position]) else {
                // The index is sent as a string, for example "2" for the third item.
                callback?.onResult(position.toString())
            }
        }

    }

    override fun setContentView(): Int {
        return R.layout.dialog_string_list
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }
}
