/*
 * Bottom sheet that lists course entries taken from the fragment arguments and returns the id of
 * the checked entry as a string through the callback. The adapter is built lazily from the "data"
 * list, and the confirm button reads the adapter's checked position.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.MyCourseList
import com.garbenor.wepark.ui.course.adapter.MyCoursListAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_getmycourse.*
import org.jetbrains.anko.support.v4.toast

// The callback defaults to null so the fragment manager can rebuild the dialog after a restart;
// a rebuilt dialog then only closes.
class GetMyCourseDialog(val call: StringCallback? = null) : BaseDialogFragment() {

    /**
     * The "data" argument must be present: a null result fails the non-null cast.
     */
    private val data: ArrayList<MyCourseList> by lazy { arguments?.getSerializable("data") as ArrayList<MyCourseList> }
    /**
     * Bundle.getInt gives 0 when the key is absent, so a missing "classHour" shows 0 in the
     * header.
     */
    val classHour: Int? by lazy { arguments?.getInt("classHour") }

    override fun setContentView() = R.layout.dialog_getmycourse

    override fun initView() {
        mtvNeedClassHour.text = "所需课时数：$classHour"
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_action.setOnClickListener {
            // Guards the index lookup below, since an empty list has no checked row to read.
            if (adapter.mData.size == 0) {
                toast("没有可用数据")
                return@setOnClickListener
            }
            // For example, a checked position of 2 sends mData[2].id as text.
            call?.onResult(adapter.mData[adapter.checked].id.toString())
            dismissAllowingStateLoss()
        }
    }

    override fun setGravity() = Gravity.BOTTOM

    val adapter: MyCoursListAdapter by lazy {
        MyCoursListAdapter(data)
    }
}
