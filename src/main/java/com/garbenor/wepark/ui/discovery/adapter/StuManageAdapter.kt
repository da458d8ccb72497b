/*
 * Binds each Student into an item_stu_manage row. Each label and value is styled so that the label
 * prefix is gray and the value is bold. A QR image is built from the student's id and isStudent
 * flag, and tapping it opens a larger QR dialog. The row also has actions to fill in missing ID
 * details, edit the student, or report a delete request to the host. Edits refresh the list
 * through StudentManageActivity.
 */
package com.garbenor.wepark.ui.discovery.adapter

import android.view.View
import android.widget.ImageView

import androidx.core.os.bundleOf

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.showAllowingStateLoss

import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.CheckQrCodeDialog
import com.garbenor.wepark.dialog.EditUserDialog
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.discovery.StudentManageActivity
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.utils.getQRcodeImg
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback

import org.jetbrains.anko.startActivityForResult

class StuManageAdapter(list: java.util.ArrayList<Student>) : HFRecyclerAdapter<Student>(list, R.layout.item_stu_manage) {
    /**
     * Receives the row position as a string when the delete icon is tapped; while null, taps do
     * nothing.
     */
    private var delCallback: StringCallback? = null
    fun setDelCallback(callback: StringCallback?) { delCallback = callback }

    override fun onBind(holder: ViewHolder, position: Int, data: Student) {
        val name = "姓名：${data.name}"
        val age = "年龄：${data.age}岁"
        // A null or empty value leaves just the label, so the bold span below starts at the
        // string's length and covers nothing.
        val phone = "联系电话：${if (data.phone.isNullOrEmpty()) "" else data.phone}"
        val idcard = "身份证号：${if (data.idcard.isNullOrEmpty()) "" else data.idcard}"
        // The labels "姓名：" and "年龄：" are 3 characters and the two below are 5, so 0 to 3 or 0 to 5
        // colors the label and the rest is bolded.
        holder.setText(R.id.tv_name, SpanBuilder(name).color(context, 0, 3, R.color.textColor66).bold(3, name.length).build())
        holder.setText(R.id.tv_age, SpanBuilder(age).color(context, 0, 3, R.color.textColor66).bold(3, age.length).build())
        holder.setText(R.id.tv_phone, SpanBuilder(phone).color(context, 0, 5, R.color.textColor66).bold(5, phone.length).build())
        holder.setText(R.id.tv_idCard, SpanBuilder(idcard).color(context, 0, 5, R.color.textColor66).bold(5, idcard.length).build())
        // This JSON-shaped text is both the QR content and the "qrinfo" argument passed to the
        // dialog.
        val info = "{\"id\":${data.id},\"isStudent\":${data.isStudent}}"
        val qrcode = holder.bind(R.id.iv_qrcode) as ImageView
        qrcode.setImageBitmap(getQRcodeImg(qrcode.context, info))
        // The cast requires the view's context to be a BaseActivity.
        qrcode.clickDelay {
            CheckQrCodeDialog().apply {
                arguments = bundleOf("qrinfo" to info, "title" to data.name)
            }.showAllowingStateLoss(qrcode.context.let { it as BaseActivity }.supportFragmentManager, "checkqr")
        }
        val realName = holder.bind(R.id.tv_real_name)
        // Shown only when idcard is missing; tapping starts AddStudentActivity with request code 1
        // and type 6.
        realName.visibility = if (data.idcard.isNullOrEmpty()) View.VISIBLE else View.GONE
        realName.setOnClickListener {
            (realName.context as StudentManageActivity).startActivityForResult<AddStudentActivity>(1, "type" to 6, "user" to data)
        }
        holder.bind(R.id.iv_del).setOnClickListener {
            // Reports the position captured at bind time.
            delCallback?.onResult("$position")
        }
        holder.bind(R.id.iv_edit).setOnClickListener {
            // Null fields are passed as empty strings; the callback reloads students, so context
            // must be a StudentManageActivity.
            EditUserDialog.show((context as BaseActivity).supportFragmentManager, data.id.orEmpty(), data.headImg.orEmpty(), data.height.orEmpty(), data.weight.orEmpty(),data.phone.orEmpty(),(object : StringCallback {
                override fun onResult(rst: String) {
                   (context as StudentManageActivity).getStudent()
                }
            }),true,data.isStudent)
        }
    }
}
