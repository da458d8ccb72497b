/*
 * Binds exchange-record rows: the title, type, validity range and a price formatted by exchange
 * type. A row that is not yet used and has goodType 3 gets a button that builds a QR payload,
 * serialises it to JSON and opens CheckQrCodeDialog. The used status decides the label text and
 * its colour.
 */
package com.garbenor.wepark.ui.welfare.adapter

import android.widget.TextView
import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.CheckQrCodeDialog
import com.garbenor.wepark.network.entity.Duration
import com.garbenor.wepark.network.entity.DurationDate
import com.garbenor.wepark.network.entity.ExchangeRecord
import com.garbenor.wepark.network.entity.QrBean
import com.garbenor.wepark.network.entity.QrBeanByVip
import com.garbenor.wepark.utils.extention.clickDelay
import org.jetbrains.anko.setTextColorResource

class ExchangeRecordAdapter(list: ArrayList<ExchangeRecord>) : HFRecyclerAdapter<ExchangeRecord>(list, R.layout.item_exchange_record) {

    override fun onBind(holder: ViewHolder, position: Int, data: ExchangeRecord) {
        val cl_tag = holder.bind(R.id.cl_tag)
        holder.setText(R.id.tv_title, data.goodName)
        holder.setText(R.id.tv_type, data.type)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, "有效期：${data.startTime}至${data.endTime}")


        // Price layout by exchangeType: 1 is points only, 2 is points plus cash, 3 is cash only,
        // and 4 is a fixed member-gift label. Any other value leaves tv_price as it was.
        when (data.exchangeType) {
            1 -> {
                // With integral 100 this gives "100积分". Size 18 covers the first s.length-2
                // characters, which is just "100".
                val s = "${data.integral}积分"
                holder.setText(R.id.tv_price, SpanBuilder(s)
                        .size(0, s.length - 2, 18)
                        .build()
                )
            }
            2 -> {
                // With integral 100 and cash 5 this gives "100积分+¥5". Size 18 covers "100" and
                // everything after "¥", which is "5".
                val s = "${data.integral}积分+¥${data.cash}"
                holder.setText(R.id.tv_price, SpanBuilder(s)
                        .size(0, data.integral.toString().length, 18)
                        .size(s.indexOf("¥") + 1, s.length, 18)
                        .build())
            }
            3 -> {
                // The span starts at 1, so the "¥" sign keeps its normal size.
                val s = "¥${data.cash}"
                holder.setText(R.id.tv_price, SpanBuilder(s)
                        .size(1, s.length, 18)
                        .build())

            }
            // The span covers all four characters of the label. The tag view is hidden only for
            // goodType 3 and shown for every other type.
            4 -> {
                holder.setText(R.id.tv_price, SpanBuilder("会员赠送")
                        .size(0, 4, 18)
                        .build())
                if (data.goodType == 3) {
                    cl_tag.gone()
                } else {
                    cl_tag.visible()
                }

            }
        }


        val tv_exchange_qr = holder.bind(R.id.tv_exchange_qr) as TextView

        val tv_qr = holder.bind(R.id.tv_qr) as TextView


        // Status 1 means used: no QR button and a used label. Any other status counts as unused.
        if (data.useStatus == 1) {
            tv_exchange_qr.gone()
            tv_qr.text = "已使用"
        } else {
            if (data.goodType == 3) {
                tv_exchange_qr.visible()
                tv_exchange_qr.clickDelay {
                    // Member-gift records (exchangeType 4) build QrBeanByVip from detailsId and
                    // the raw date strings. Other records build QrBean with one Duration that runs
                    // from 00:00:00 on the start day to 23:59:59 on the end day, with each parsed
                    // time divided by 1000.
                    val model: Any = if (data.exchangeType == 4) {
                        QrBeanByVip(data.detailsId, listOf(DurationDate(data.startTime, data.endTime)))
                    } else {
                        QrBean(data.sid, data.rid, data.userId,
                                listOf(Duration(
                                        parserTime("${data.startTime} 00:00:00") / 1000,
                                        parserTime("${data.endTime} 23:59:59") / 1000
                                ))
                        )
                    }
                    // The model is passed as JSON under "qrinfo". The dialog is shown with tag
                    // "checkqr" on the fragment manager of the view's BaseActivity.
                    CheckQrCodeDialog().apply {
                        arguments = bundleOf("qrinfo" to Gson().toJson(model))
                    }.showAllowingStateLoss((tv_exchange_qr.context as BaseActivity).supportFragmentManager, "checkqr")
                }
            } else {
                tv_exchange_qr.gone()
            }

            tv_qr.text = "未使用"
        }
        // Used rows get the grey text colour, and every other row gets the primary colour.
        tv_qr.setTextColorResource(if (data.useStatus == 1) R.color.textColor99 else R.color.colorPrimary)
    }

}
