/*
 * Binds student profiles into selectable cards showing five labelled fields, a border marking the
 * student equal to checked, and either a default label or a set-default action. Setting a default
 * calls HttpManager.editDefault. On success the adapter rewrites its own list so the new default
 * sits first with isNot 1 and the old first entry drops to 0, then redraws every row. On error
 * codes 700 or 600 it clears the stored token and userId, exits the application and opens
 * LoginActivity.
 */
package com.garbenor.wepark.ui.course.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SwitchStudentAdapter(students: ArrayList<Student>) :HFRecyclerAdapter<Student>(students, R.layout.item_student_switch) {
    /**
     * Receives the long-pressed row position as a string; when unset, long presses are still
     * consumed but do nothing.
     */
    private var delCallback: StringCallback?=null
    fun setDelCallback(callback: StringCallback?) { delCallback = callback }
    /**
     * Compared with each student's stuId, and only a matching row gets the orange border; a change
     * shows only once rows are rebound.
     */
    var checked: String=""

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        val btnDel= holder.bind<ImageView>(R.id.iv_edit)
        val tvDefault= holder.bind<TextView>(R.id.tv_default)
        val tvSetDefault= holder.bind<TextView>(R.id.tv_set_default)
        val rlRoot=holder.bind<View>(R.id.rl_root)
        val name = "姓名：${data.stuName}"
        // Every label here is three characters long, so indices 0 to 2 get the grey colour and
        // index 3 through the string's end, the value, is bold.
        holder.setText(R.id.tv_name, SpanBuilder(name).color(context, 0, 3, R.color.textColor66).bold(3, name.length).build())
        val age = "年龄：${data.stuAge}"
        holder.setText(R.id.tv_age, SpanBuilder(age).color(context, 0, 3, R.color.textColor66).bold(3, age.length).build())
        val birthday = "生日：${data.birthday}"
        holder.setText(R.id.tv_birthday, SpanBuilder(birthday).color(context,0,3, R.color.textColor66).bold(3, birthday.length).build())
        val height = "身高：${data.stuHeight}"
        holder.setText(R.id.tv_height, SpanBuilder(height).color(context, 0, 3, R.color.textColor66).bold(3, height.length).build())
        val weight = "体重：${data.stuWeight}"
        holder.setText(R.id.tv_weight, SpanBuilder(weight).color(context, 0, 3, R.color.textColor66).bold(3, weight.length).build())

        if (data.stuId==checked){
            rlRoot.setBackgroundResource(R.drawable.bg_orange_line_4dp)
        }else{
            rlRoot.setBackgroundResource(R.drawable.bg_grey_line_4dp)
        }
        // isNot 1 marks the default student, which shows a label instead of the set-default
        // action.
        if (data.isNot==1){
            tvDefault.visible()
            tvSetDefault.gone()
        }else{
            tvDefault.gone()
            tvSetDefault.visible()
            tvSetDefault.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    HttpManager.editDefault(data.stuId?:"")
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<Any>(context as BaseActivity) {
                            override fun onSuccess(msg: String?, result: Any?) {
                                context.myToast("设置成功")


                                // This assumes the current default is at index 0. Clearing it
                                // before setting data.isNot means that if data itself is first, it
                                // still ends as the default.
                                mData[0].isNot = 0

                                data.isNot = 1
                                // Removing and reinserting at 0 moves the new default to the top,
                                // and notifyDataSetChanged rebinds all rows so their captured
                                // positions and labels refresh.
                                mData.remove(data)
                                mData.add(0,data)
                                notifyDataSetChanged()

                                (context as BaseActivity).dismissDialog();


                            }
                            override fun isShowToast() = true
                            override fun onError(code: Int, msg: String) {

                                if (code == 700 || code == 600) {
                                    SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .apply()

                                    ((context as BaseActivity).application as WeparkApplication).exit()
                                    val activity = context as BaseActivity

                                    activity.startActivity<LoginActivity>()


                                } else super.onError(code, msg)
                                (context as BaseActivity).dismissDialog();

                            }

                        })
                }
            })
        }
        // A plain click opens the editor with request code 1, passing this student and type 4, so
        // the result returns to the hosting BaseActivity.
        btnDel.setOnClickListener {
            (context as BaseActivity).startActivityForResult<AddStudentActivity>(1, "user" to data, "type" to 4)

        }
        // A long press on the button asks to delete the student (the row position as a string).
        btnDel.setOnLongClickListener { delCallback?.onResult("$position"); true }


    }
}
