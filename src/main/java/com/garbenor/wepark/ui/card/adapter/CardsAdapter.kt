/*
 * Binds each Card in a header/footer recycler list. Without a qrCode, the row shows only the cover
 * image. With a qrCode, the row hides the cover and shows a panel with the student, the venue
 * name, the end date and a QR bitmap. Taps on the panel's click area are passed on through
 * callback.
 */
package com.garbenor.wepark.ui.card.adapter

import android.view.View
import android.widget.ImageView
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Card
import com.garbenor.wepark.utils.getQRcodeImg
import com.garbenor.wepark.utils.interfaces.StringCallback

class CardsAdapter(cards: ArrayList<Card>) : HFRecyclerAdapter<Card>(cards, R.layout.item_cards) {
    /**
     * Set by the owner of the adapter. While it is null, taps on the row are ignored.
     */
    var callback : StringCallback ?= null
    override fun onBind(holder: ViewHolder, position: Int, data: Card) {
        val simpleDraweeView = holder.bind<SimpleDraweeView>(R.id.iv_card)
        val cl = holder.bind<View>(R.id.cl)
        // Null and empty codes are treated the same, so either one falls back to the cover image.
        if (data.qrCode.isNullOrEmpty()) {
            simpleDraweeView.visible()
            simpleDraweeView.setImageURI(data.cover)
            cl.gone()
        } else {
            simpleDraweeView.gone()
            cl.visible()
            holder.setText(R.id.tv_name, "${data.studentName}的入场二维码(${data.huiminName})")
            holder.setText(R.id.tv_time, "有效期至：${data.endTime}")
            holder.bind<ImageView>(R.id.iv).setImageBitmap(getQRcodeImg(context, data.qrCode))
            // The row position is passed as a String, so the receiver must parse it back to an Int
            // to index the list.
            holder.bind<View>(R.id.v).setOnClickListener{
                callback?.onResult(position.toString())
            }
        }
    }
}
