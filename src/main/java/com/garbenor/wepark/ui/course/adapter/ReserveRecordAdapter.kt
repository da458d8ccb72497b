/*
 * Binds reservation records into list rows, where each record's status (1 to 5) picks the status
 * text, its colour, and whether the action button shows and how it looks. The same button acts by
 * status when clicked. For status 1 it packs the record ids and a start/end time window into a
 * QrBean, serialises it with Gson and shows it in CheckQrCodeDialog. For status 3 it opens
 * PracticeListActivity with stuId, which the adapter's owner must set beforehand.
 */
package com.garbenor.wepark.ui.course.adapter

import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.CheckQrCodeDialog
import com.garbenor.wepark.network.entity.Duration
import com.garbenor.wepark.network.entity.QrBean
import com.garbenor.wepark.network.entity.ReserveRecord
import com.garbenor.wepark.ui.course.PracticeListActivity
import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class ReserveRecordAdapter(list: ArrayList<ReserveRecord>):HFRecyclerAdapter<ReserveRecord>(list, R.layout.item_reserve_record) {

    /**
     *1-待上课
     *2-已开始
     *3-已完成（有课后练习的，把课后练习icon和字体换蓝色背景）
     *4-已取消
     *5-已请假
     */
     var stuId=""
    override fun onBind(holder: ViewHolder, position: Int, data: ReserveRecord) {
        val tvStatus = holder.bind<TextView>(R.id.tv_status)
        val btnSign = holder.bind<TextView>(R.id.tv_sign)
        holder.setText(R.id.tv_name,data.coursePackageName)
        holder.setText(R.id.tv_num,data.courseHours.toString()+"课时")
        holder.setText(R.id.tv_address,data.storeNameAddr)
        holder.setText(R.id.tv_time,data.timeFrame)
        // Status values outside 1 to 5 match no branch, so the button and status views keep
        // whatever a recycled holder left in them.
        when(data.status){
            1->{
                btnSign.visible()
                btnSign.text="二维码"
                btnSign.setBackgroundResource(R.drawable.bg_orange_2dp)

                tvStatus.text="待上课"
                tvStatus.setTextColorResource(R.color.colorPrimary)
            }
            2->{
                btnSign.gone()
                tvStatus.text="已开始"
                tvStatus.setTextColorResource(R.color.textColor99)
            }
            3->{
                btnSign.text="课后练习"
                btnSign.visible()
                btnSign.setBackgroundResource(R.drawable.bg_blue_4dp)
                tvStatus.text="已完成"
                tvStatus.setTextColorResource(R.color.textColor99)
            }
            4->{
                btnSign.gone()
                tvStatus.text="已取消"
                tvStatus.setTextColorResource(R.color.textColor99)
            }
            5->{
                btnSign.gone()
                tvStatus.text="已请假"
                tvStatus.setTextColorResource(R.color.textColor99)
            }
        }
        // The listener is replaced on every bind so it reads this row's record; statuses other
        // than 1 and 3 do nothing when clicked.
        btnSign.setOnClickListener {
                    if (data.status==1){//show 签到码
                        // The start is characters 0 to 18 of timeFrame. The end joins characters 0
                        // to 10 with characters 20 to 27, so it reuses the start's leading date
                        // part with a second time. Both parsed values are divided by 1000, and
                        // timeFrame must hold at least 28 characters or substring throws.
                        val duration =data.timeFrame.substring(0,19).parserTime()/1000
                        val duration2 =(data.timeFrame.substring(0,11)+data.timeFrame.substring(20,28)).parserTime()/1000
                        val qrInfo = QrBean(data.sid,data.rid,data.userId, listOf(Duration(duration,duration2)))
                        val dialog=CheckQrCodeDialog()
                        dialog.arguments= bundleOf("qrinfo" to Gson().toJson(qrInfo))
                       // The row's context must be a BaseActivity, because its fragment manager
                       // hosts the dialog.
                       dialog.showAllowingStateLoss((btnSign.context as BaseActivity).supportFragmentManager,"checkqr")
                    }else if(data.status==3){//go练习页面
                        context.startActivity<PracticeListActivity>("stuId" to stuId)
                    }
        }
    }
}
