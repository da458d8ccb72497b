/*
 * Lays out Banner menu tiles for a two-column grid. Each image is sized to half the screen width
 * minus 30dp, and its height is set through a ConstraintLayout dimension ratio built from the
 * banner's own width and height.
 */
package com.garbenor.wepark.ui.home.adapter

import androidx.constraintlayout.widget.ConstraintLayout

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.screenWidth

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Banner

import java.util.ArrayList

import org.jetbrains.anko.dip

class ShopMenuAdapter(menus: ArrayList<Banner>) : HFRecyclerAdapter<Banner>(menus, R.layout.item_shop_menu) {
    override fun onBind(holder: ViewHolder, position: Int, data: Banner) {
        val iv = holder.bind<SimpleDraweeView>(R.id.iv_big)
        val params = iv.layoutParams as ConstraintLayout.LayoutParams
        params.width = screenWidth(context) / 2 - context.dip(30)
        // A banner of 300 by 150 gives "300:150", a tile half as tall as it is wide. A banner
        // missing either dimension falls back to a square.
        if (data.width != 0 && data.height != 0) {
            params.dimensionRatio = "${data.width}:${data.height}"
        } else {
            params.dimensionRatio = "1:1"
        }
        iv.layoutParams = params
        // A null or empty background image is passed to the view as an empty string instead.
        if (data.backgroundImage.isNullOrEmpty()) {
            iv.setImageURI("")
        } else {
            iv.setImageURI(data.backgroundImage)
        }
    }

}
