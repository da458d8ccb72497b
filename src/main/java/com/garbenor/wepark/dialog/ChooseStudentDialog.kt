/*
 * Lets the user pick students or members from a server-loaded list in a bottom dialog, then hands
 * the picked ones to a ResultCallback. show() packs the mode, the preselected students and the
 * optional max, gender, age and filterReal limits into the arguments, and the lazy fields read
 * them back. initView wires the list, the add button and the confirm button, then starts the load
 * that GetStudentSubscriber uses to fill list and seed adapter.checked. When an add screen
 * returns, onActivityResult reloads through GetStudentSubscriber, or for TYPE_CARD through
 * OnActivityResultSubscriber.
 */
package com.garbenor.wepark.dialog

import android.app.Activity
import android.content.Intent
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
import com.garbenor.wepark.ui.card.AddMemberActivity
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.home.ChooseUserActivity
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.dialog_choose_student.*
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 选择学员/成员
 */
class ChooseStudentDialog : BaseDialogFragment() {

    /**
     * The mode decides which id field marks a selection: stuId for TYPE_COURSE and TYPE_CARD, id
     * for the others. It also decides which add screen opens.
     */
    companion object {
        const val TYPE_COURSE = 1
        const val TYPE_MATCH = 2
        const val TYPE_WORLD = 3
        const val TYPE_CARD = 4

        /**
         * callback is set on the instance, not stored in the arguments. The students become the
         * preselection that GetStudentSubscriber applies.
         */
        fun show(fm: FragmentManager, type: Int, students: ArrayList<Student>, callback: ResultCallback,
                 max: Int? = null, filterReal: Boolean? = false, gender: Int? = null, age: String? = null) {
            ChooseStudentDialog().apply {
                arguments = bundleOf("type" to type,
                        "checked" to students,
                        "max" to max,
                        "gender" to gender,
                        "age" to age,
                        "filterReal" to filterReal)

                this.callback = callback
            }.showAllowingStateLoss(fm, "stu")
        }
    }

    var callback: ResultCallback? = null
    override fun setContentView(): Int = R.layout.dialog_choose_student
    override fun setGravity(): Int = Gravity.BOTTOM
    /**
     * The adapter wraps the same list instance the subscribers fill, so notifyDataSetChanged is
     * enough after they change it.
     */
    internal val adapter by lazy {
        StudentAdapter(list, if (type == TYPE_MATCH || type == TYPE_WORLD) 4 else if (type == TYPE_CARD) 7 else 1)
    }
    internal val list = ArrayList<Student>()
    internal val checked by lazy {
        arguments?.getParcelableArrayList<Student>("checked")
    }
    internal val type by lazy {
        arguments?.getInt("type", 1) ?: 1
    }
    /**
     * -1 means there is no limit on the count.
     */
    private val max by lazy {
        arguments?.getInt("max", -1)
    }

    /**
     * 0 means any gender is accepted.
     */
    private val gender by lazy {
        arguments?.getInt("gender", 0)
    }

    /**
     * Expected as "min-max", with both bounds inclusive.
     */
    private val age by lazy {
        arguments?.getString("age")
    }

    private val filterReal by lazy {
        arguments?.getBoolean("filterReal", false) ?: false
    }

    override fun initView() {
        if (type != TYPE_COURSE) {
            tv_add_student.text = "添加人员"
        }
        if (type == TYPE_CARD) {
            tv_add_student.text = "添加新的使用者"
        }
        rv_student.layoutManager = LinearLayoutManager(requireContext())
        rv_student.adapter = adapter
        getStudent()
        // Every add screen uses request code 2, which onActivityResult checks before reloading.
        tv_add_student.clickDelay {
            when {
                type == TYPE_MATCH -> startActivityForResult<ChooseUserActivity>(2)
                type == TYPE_WORLD -> startActivityForResult<AddStudentActivity>(2, "type" to 5)
                type == TYPE_CARD -> startActivityForResult<AddMemberActivity>(2)
                else -> startActivityForResult<AddStudentActivity>(2)
            }
        }
        // Unchecking is always allowed. Checking must pass the count, age and gender limits in
        // that order. Each failure shows a toast and leaves the selection unchanged.
        adapter.setOnItemClickListener { _, position ->
            val id = if (type == TYPE_MATCH || type == TYPE_WORLD) {
                list[position].id
            } else {
                list[position].stuId
            }
            if (adapter.checked.contains(id)) {
                adapter.checked.remove(id)
            } else {
                // The limit applies only when max is not -1. For example, with max 3 and three ids
                // already checked, a fourth tap is refused.
                if (max == null || max != -1) {
                    val checked = adapter.checked.size
                    if (max != null && checked == max) {
                        myToast("最多选择${max}人")
                        adapter.notifyDataSetChanged()
                        return@setOnItemClickListener
                    }
                }
                if (!age.isNullOrEmpty()) {
                    // With "6-12", students aged 5 or 13 are refused and those aged 6 or 12 are
                    // accepted. A missing age counts as 0.
                    val (min, max) = age!!.split("-").map { it.toInt() }
                    val age = list[position].age ?: 0
                    if (min > age || max < age) {
                        myToast("年龄不符")
                        return@setOnItemClickListener
                    }
                }
                if (gender != 0 && list[position].gender != gender) {
                    myToast("性别不符")
                    return@setOnItemClickListener
                }
                // A null id is stored as an empty string.
                adapter.checked.add(id ?: "")
            }
            adapter.notifyDataSetChanged()
        }
        tv_action.setOnClickListener {
            if (adapter.checked.isEmpty()) {
                myToast("至少选择一个运动营成员")
            } else {
                // Maps the checked ids back to students through the same id field the click
                // handler uses, so the result follows list order, not tap order.
                val data = list.filter {
                    if (type == TYPE_COURSE || type == TYPE_CARD) {
                        adapter.checked.contains(it.stuId)
                    } else {
                        adapter.checked.contains(it.id)
                    }
                }
                // Copies the stu-prefixed fields into name, age, phone and id in place before the
                // callback reads them.
                if (type == TYPE_COURSE) {
                    data.forEach {
                        it.name = it.stuName
                        it.age = it.stuAge
                        it.phone = it.stuPhone
                        it.id = it.stuId
                    }
                }
                callback?.checked(data)
                dismissAllowingStateLoss()
            }
        }
    }

    interface ResultCallback {
        fun checked(list: List<Student>)
    }

    private fun getStudent() {
        val flowable = HttpManager.listOfStu(type, if (filterReal) 1 else null)
        val activity = requireActivity() as BaseActivity
        flowable.defaultScheduler().subscribe(GetStudentSubscriber(activity, true, activity, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For TYPE_CARD, only the matching new member is appended. Other types reload the whole
        // list and keep the current selection, because GetStudentSubscriber seeds it only when the
        // list was empty.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (type == TYPE_CARD) {
                val name = data?.getStringExtra("name")
                val idCard = data?.getStringExtra("idCard")
                val phone = data?.getStringExtra("phone")
                val activity = requireActivity() as BaseActivity
                HttpManager.listOfStu(4, 1).defaultScheduler()
                        .subscribe(OnActivityResultSubscriber(activity, true, activity, this@ChooseStudentDialog, name, idCard, phone))
            } else {
                getStudent()
            }
        }
    }
}
