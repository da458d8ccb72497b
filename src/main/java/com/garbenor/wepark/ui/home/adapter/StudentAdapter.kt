/*
 * Renders one student or participant card per row, with the row's fields and actions chosen by the
 * type fixed at construction. onBind fills three locals (name, age and phone) inside a per-type
 * branch, then a shared tail turns each into a span with a grey label and a bold value. Selection
 * state comes in through checked, a list of ids that the choose and card types compare against.
 * Delete taps go back out through delCallback as the row position in string form, so
 * setDelCallback must be called before such taps can reach the owner.
 */
package com.garbenor.wepark.ui.home.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.utils.SpanBuilder

import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.EditUserDialog
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.home.ChooseUserActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback

import org.jetbrains.anko.startActivityForResult

/**
 * type takes one of the TYPE_ constants below; TYPE_COURSE_DETAIL has no branch of its own and is
 * drawn by the else branch.
 */
class StudentAdapter(students: ArrayList<Student>,val type:Int=TYPE_COURSE_CHOOSE) : HFRecyclerAdapter<Student>(students, R.layout.item_student) {
    companion object {
        const val TYPE_COURSE_CHOOSE=1
        const val TYPE_COURSE_DETAIL=2
        const val TYPE_MATCH_DETAIL=3
        const val TYPE_MATCH_CHOOSE=4
        const val TYPE_MATCH_EDIT=5
        const val TYPE_MY_MATCH_DETAIL=6
        const val TYPE_CARD=7
        const val TYPE_CARD_BUY=8
    }
    private var delCallback: StringCallback?=null
    fun setDelCallback(callback: StringCallback?) { delCallback = callback }
    /**
     * Holds the ids of selected rows: the course and card types match stuId against it, match
     * choose matches id, and the adapter only reads it, so the owner edits it and rebinds.
     */
    var checked=ArrayList<String>()
    var delable=true
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        val iv=holder.bind<ImageView>(R.id.iv_check)
        // The icon shows only when deletion is on and the row is not a student entry in edit mode,
        // e.g. delable true, type 5 and isStudent 1 hides it; TYPE_MY_MATCH_DETAIL later hides it
        // regardless.
        if(delable&&(!(type==TYPE_MATCH_EDIT&&data.isStudent==1))) iv.visible()
        else iv.gone()
        val tvIdCard=holder.bind<TextView>(R.id.tv_idCard)
        val name:String
        val age:String
        val phone:String
        when(type){
            TYPE_COURSE_CHOOSE->{
                val ll=holder.bind<View>(R.id.ll_content)
                name="姓名："+data.stuName
                age="年龄："+data.stuAge
                // A null or empty stuPhone yields an empty value rather than the text null in the
                // label.
                phone="联系电话："+ if(data.stuPhone.isNullOrEmpty())"" else data.stuPhone

                // Selected rows get the orange border and tick; resource 0 clears the image so a
                // recycled view drops a tick left from an earlier bind.
                if(checked.contains(data.stuId)){
                    ll.setBackgroundResource(R.drawable.bg_orange_line_4dp)
                    iv.setImageResource(R.mipmap.icon_selected)
                }else{
                    ll.setBackgroundResource(R.drawable.bg_grey_line_4dp)
                    iv.setImageResource(0)
                }
            }
            TYPE_MATCH_DETAIL,TYPE_MY_MATCH_DETAIL ->{
                name="姓名："+data.name
                age="年龄："+data.age
                phone="联系电话："+ (data.phone.takeIf { !it.isNullOrEmpty()}?:"")
                iv.clickDelay {
                    delCallback?.onResult(position.toString())
                }
                if(data.idcard.isNullOrEmpty()) {
                    tvIdCard.text=""
                }
                else {
                    // The ID label prefix is five characters, so the range 0 to 5 colours the
                    // label grey and everything after it is bolded.
                    val phone2 = "身份证号：" + data.idcard
                    tvIdCard.text = SpanBuilder(phone2).color(context, 0, 5, R.color.textColor66)
                        .bold(5, phone2.length).build()
                }
                if(type==TYPE_MY_MATCH_DETAIL){
                    iv.gone()
                }
            }
            TYPE_MATCH_CHOOSE ->{
                val ll=holder.bind<View>(R.id.ll_content)
                name="姓名："+data.name
                age="年龄："+data.age
                phone="联系电话："+data.phone

                if(data.idcard.isNullOrEmpty()) {
                    tvIdCard.text=""
                }
                else {
                    val phone2 = "身份证号：" + data.idcard
                    tvIdCard.text = SpanBuilder(phone2).color(context, 0, 5, R.color.textColor66)
                        .bold(5, phone2.length).build()
                }
                if(checked.contains(data.id)){
                    ll.setBackgroundResource(R.drawable.bg_orange_line_4dp)
                    iv.setImageResource(R.mipmap.icon_selected)
                }else{
                    ll.setBackgroundResource(R.drawable.bg_grey_line_4dp)
                    iv.setImageResource(0)
                }
            }
            TYPE_MATCH_EDIT ->{
                name="姓名："+data.name
                age="年龄："+data.age
                phone="联系电话："+ (data.phone.takeIf { !it.isNullOrEmpty()}?:"")
                // Without an ID number the value becomes a prompt to verify identity, which is
                // drawn in the primary colour and made tappable below.
                val phone1:String=if(data.idcard.isNullOrEmpty()) "身份证号：去实名>>"
                else "身份证号：${data.idcard}"

                //编辑资料
                val ivRight=holder.bind<View>(R.id.iv_edit)
                ivRight.visible()
                ivRight.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The casts require the hosting activity to be a ChooseUserActivity (and
                        // so a BaseActivity); after a successful edit the list reloads through
                        // getUser_2 and the activity is marked RESULT_OK.
                        EditUserDialog.show((context as BaseActivity).supportFragmentManager,
                            data.id?:"",data.headImg?:"",data.height?:"",data.weight?:"",data.phone?:"",
                            object :StringCallback{
                                override fun onResult(rst: String) {
                                    with(context as ChooseUserActivity){
                                        getUser_2()
                                        setResult(Activity.RESULT_OK)
                                    }
                                }
                            },isStudent = data.isStudent)
                    }
                })
                if(data.idcard.isNullOrEmpty()){
                    tvIdCard.text=SpanBuilder(phone1).color(context,0,5,R.color.textColor66)
                        .color(context,5,phone1.length,R.color.colorPrimary).bold(5,phone1.length).build()
                    // Opens AddStudentActivity with request code 1, passing type 3 and this entry
                    // as user, so the result returns to the hosting ChooseUserActivity.
                    tvIdCard.clickDelay {
                        (context as ChooseUserActivity).startActivityForResult<AddStudentActivity>(1,
                            "type" to 3, "user" to data)
                    }
                }else{
                    tvIdCard.text=SpanBuilder(phone1).color(context,0,5,R.color.textColor66)
                        .bold(5,phone1.length).build()

                }
                iv.clickDelay {
                    delCallback?.onResult(position.toString())
                }

            }
            // In both card types the rows are filled the other way round, with tv_phone showing
            // the ID number and tv_idCard the phone; here the border is always orange and the edit
            // icon acts as delete.
            TYPE_CARD_BUY->{
                holder.bind<View>(R.id.ll_content).setBackgroundResource(R.drawable.bg_orange_line_4dp)
                name = "姓名：" + data.stuName
                age = "年龄：" + data.stuAge
                val phone2 = "联系电话：" + (data.stuPhone.takeIf { !it.isNullOrEmpty() } ?: "")
                phone = "身份证号：" + data.idCard

                tvIdCard.text = SpanBuilder(phone2).color(context, 0, 5, R.color.textColor66)
                    .bold(5, phone2.length).build()

                iv.setImageResource(0)
                holder.bind<View>(R.id.iv_edit).apply {
                    visible()
                    (this as ImageView).setImageResource(R.mipmap.shanchu)
                    clickDelay {
                        delCallback?.onResult(position.toString())
                    }
                }
            }
            TYPE_CARD->{
                val ll=holder.bind<View>(R.id.ll_content)
                name = "姓名：" + data.stuName
                age = "年龄：" + data.stuAge
                val phone2 = "联系电话：" + (data.stuPhone.takeIf { !it.isNullOrEmpty() } ?: "")
                phone = "身份证号：" + data.idCard

                tvIdCard.text = SpanBuilder(phone2).color(context, 0, 5, R.color.textColor66)
                    .bold(5, phone2.length).build()
                if(checked.contains(data.stuId)){
                    ll.setBackgroundResource(R.drawable.bg_orange_line_4dp)
                    iv.setImageResource(R.mipmap.icon_selected)
                }else{
                    ll.setBackgroundResource(R.drawable.bg_grey_line_4dp)
                    iv.setImageResource(0)
                }
            }
            else->{
                name="姓名："+data.name
                age="年龄："+data.age
                phone="联系电话："+ (data.phone.takeIf { !it.isNullOrEmpty()}?:"")
                iv.clickDelay {
                    delCallback?.onResult(position.toString())
                }
                tvIdCard.text=""
            }
        }
        // Label lengths set each split: the name and age prefixes are 3 characters and the phone
        // prefix is 5, so a 2-character name gives length 5, grey 0 to 3 and bold 3 to 5.
        holder.setText(R.id.tv_name, SpanBuilder(name).color(context,0,3,R.color.textColor66).bold(3,name.length).build())
        holder.setText(R.id.tv_age, SpanBuilder(age).color(context,0,3,R.color.textColor66).bold(3,age.length).build())
        holder.setText(R.id.tv_phone,SpanBuilder(phone).color(context,0,5,R.color.textColor66).bold(5,phone.length).build())
    }

}
