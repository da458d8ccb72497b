/*
 * Bottom sheet that lists course packages to pay with lesson hours and shows how many hours are
 * needed. show puts the required count and the package list into the arguments. initView binds
 * them to a CoursePayAdapter, whose checked field tracks the selected row. Pay sends the chosen
 * package's id as text to the callback, or shows a toast when nothing is selected, and cancel
 * dismisses.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.PayCourse
import com.garbenor.wepark.ui.home.adapter.CoursePayAdapter
import com.garbenor.wepark.utils.interfaces.StringCallback

class CoursePayDialog : BaseDialogFragment() {

    override fun setContentView(): Int {
        return R.layout.dialog_pay_by_course
    }

    override fun setGravity(): Int = Gravity.BOTTOM

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_count).text = "所需课时数：$course"
        requireView().findViewById<RecyclerView>(R.id.rv_course).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        // Reading the lazy adapter here builds it from list and course, and this same instance
        // later reports which row is selected.
        requireView().findViewById<RecyclerView>(R.id.rv_course).adapter = adapter


        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tv_pay).setOnClickListener {

            // checked is -1 while no row is chosen. Otherwise it indexes list: for example,
            // checked 1 sends the id of list[1] converted to a string.
            if (adapter.checked == -1) {
                myToast("请选择课时")
            } else {
                callback?.onResult(list[adapter.checked].id.toString())
            }

        }
    }

    private val course by lazy {
        arguments?.getInt("course", 0) ?: 0
    }

    private val list by lazy {
        // Falls back to an empty list when no list argument was given, so the adapter then has no
        // rows.
        arguments?.getParcelableArrayList<PayCourse>("list") ?: arrayListOf()
    }

    private val adapter by lazy {
        CoursePayAdapter(list, course)
    }


    /**
     * This is kept outside the bundle, so a recreated dialog loses it and pay then does nothing
     * beyond the selection check.
     */
    var callback: StringCallback? = null

    companion object {
        fun show(
            fm: FragmentManager,
            callback: StringCallback,
            course: Int,
            courseList: ArrayList<PayCourse>
        ) {
            val dialog = CoursePayDialog()
            dialog.arguments = bundleOf(
                "course" to course,
                "list" to courseList
            )
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "coursePay")
        }
    }
}
