/*
 * A bottom sheet that loads students from the server, lets the user pick one, and hands the picked
 * students to a callback. show() puts the preselected student into the arguments and sets the
 * callback. initView connects the list to the adapter and starts the request, and its subscriber
 * fills list and marks the preselection. The selection is kept in adapter.checked as ids, so the
 * action button maps those ids back to Student objects.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.dialog_switch_student.*

class SwitchStudentDialog : BaseDialogFragment() {
    val list = arrayListOf<Student>()


    // This is read lazily from the arguments, so it only holds a value after show() has set them;
    // null means nothing is preselected.
    val checked: Student? by lazy {
        arguments?.getParcelable<Student>("checked")
    }
    val adapter by lazy {
        StudentAdapter(
            list,
            4
        )
    }

    override fun setGravity()=Gravity.BOTTOM


    override fun initView() {
        rv_student.layoutManager = LinearLayoutManager(requireContext())
        rv_student.adapter=adapter
        getStudent()
        iv_close.clickDelay {
            dismissAllowingStateLoss()
        }
        adapter.setOnItemClickListener { view, position ->
            val id=list[position].id
            // Clearing before adding keeps at most one id selected; a null id is stored as an
            // empty string.
            adapter.checked.clear()
            adapter.checked.add(id?:"")
            adapter.notifyDataSetChanged()
        }
        tv_action.setOnClickListener {
            if(adapter.checked.isEmpty()){
                myToast("请选择一个人员")
            }else{
                val result = arrayListOf<Student>()
                // The result keeps the order of list and includes every student whose id is in the
                // checked set.
                list.forEach {
                    if(adapter.checked.contains(it.id)){
                        result.add(it)
                    }
                }
                callback?.checked(result)
                dismissAllowingStateLoss()
            }
        }
    }

    private fun getStudent() {
        HttpManager.getParticipant().defaultScheduler().subscribe(
            StudentRequestSubscriber(
                requireActivity()as BaseActivity,true,requireActivity()as BaseActivity,this)
        )
    }

    override fun setContentView(): Int {
        return R.layout.dialog_switch_student
    }


    var callback: ResultCallback? = null
    interface ResultCallback{
        fun checked(list: List<Student>)
    }

    companion object {
        fun show(fm: FragmentManager, student: Student?, callback: ResultCallback) {
            SwitchStudentDialog().apply {
                arguments= bundleOf("checked" to student)
                this.callback=callback
            }.showAllowingStateLoss(fm,"stu")
        }
    }
}
