/*
 * Loads each image URI string into a SimpleDraweeView, one per item_photo row, leaving fetching
 * and display to Fresco.
 */
package com.garbenor.wepark.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R

class PhotoAdapter(img: ArrayList<String>) : HFRecyclerAdapter<String>(img, R.layout.item_photo) {
    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val img = holder.bind(R.id.image) as SimpleDraweeView
        img.setImageURI(data)
    }

}
