/*
 * Binds each Student into a detail row showing a labelled name, age, phone and ID number, plus a
 * QR code built from the student's id and isStudent flag. Tapping the QR image opens
 * CheckQrCodeDialog with the same payload and the student's name as its title.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.CheckQrCodeDialog
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.utils.getQRcodeImg
import com.garbenor.wepark.utils.extention.clickDelay

class StudentQrAdapter(students:ArrayList<Student>):HFRecyclerAdapter<Student>(students,R.layout.item_stu_wc_detail) {
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        val name="姓名："+data.name
        val age="年龄："+data.age+"岁"
        // A null or empty phone becomes an empty string, so the row never shows the text null
        // after the label.
        val phone="联系电话："+if (data.phone.isNullOrEmpty()) "" else data.phone
        val idCard="身份证号："+data.idcard
        (holder.bind<TextView>(R.id.tv_idCard)).setText(SpanBuilder(idCard).color(context,0,5,R.color.textColor66).bold(5,idCard.length).build())
        // Each SpanBuilder greys the label prefix and bolds the value. The split index is the
        // label's character count: 3 here and for age, 5 for phone and ID number.
        holder.setText(R.id.tv_name,SpanBuilder(name).color(context,0,3,R.color.textColor66).bold(3,name.length).build())
        holder.setText(R.id.tv_age,SpanBuilder(age).color(context,0,3,R.color.textColor66).bold(3,age.length).build())
        holder.setText(R.id.tv_phone,SpanBuilder(phone).color(context,0,5,R.color.textColor66).bold(5,phone.length).build())
        // QR payload identifying the student
        val qr="{\"id\":${data.id},\"isStudent\":${data.isStudent}}"
        (holder.bind<ImageView>(R.id.iv_qr)).run {
            setImageBitmap(getQRcodeImg(context,qr))
            // The click handler casts the adapter's context to BaseActivity to reach its fragment
            // manager, so this adapter must be hosted in a BaseActivity.
            clickDelay {
                CheckQrCodeDialog().apply {
                    arguments= bundleOf("qrinfo" to qr,"title" to data.name)
                }.showAllowingStateLoss((context as BaseActivity).supportFragmentManager,"checkqr")

            }
        }

    }

}
