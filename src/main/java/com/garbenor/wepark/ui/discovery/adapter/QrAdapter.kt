/*
 * Renders one card per Student with a styled name and age and a QR code image built from the
 * student's id and isStudent flag. Tapping the card opens CheckQrCodeDialog with the same payload.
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
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.getQRcodeImg

class QrAdapter(list:ArrayList<Student>) : HFRecyclerAdapter<Student>(list,R.layout.item_stu_qr) {
    override fun onBind(holder: ViewHolder, position: Int, data: Student) {

        val nameText = "姓名：${data.name}"
        // The span starts at 3 to skip the three-character label, so only the value is colored and
        // bold; for the name Li the text has length 5 and the span covers 3 to 5.
        holder.setText(R.id.tv_name,
            SpanBuilder(nameText).color(context,3,nameText.length,R.color.textColor)
                .bold(3,nameText.length).build())
        val ageText = "年龄：${data.age}岁"
        holder.setText(R.id.tv_age,
            SpanBuilder(ageText).color(context,3,ageText.length,R.color.textColor)
                .bold(3,ageText.length).build()
        )
        // The same string feeds both the bitmap and the dialog, so the enlarged code matches the
        // thumbnail.
        val qrInfo = "{\"id\":${data.id},\"isStudent\":${data.isStudent}}"
        holder.bind<ImageView>(R.id.iv_qr_code).setImageBitmap(getQRcodeImg(context,qrInfo))
        holder.bind<View>(R.id.clicker_code).clickDelay {
            CheckQrCodeDialog().apply {
                arguments = bundleOf("qrinfo" to qrInfo,"title" to data.name)
            }.showAllowingStateLoss((context as BaseActivity).supportFragmentManager,"checkqr")
        }
    }
}
