/*
 * Binds each video's name, introduction and cover into a grid cell, loading the cover string as an
 * image URI into a Fresco SimpleDraweeView.
 */
package com.garbenor.wepark.ui.home.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.VideoBean

class VideoGridAdapter(list: ArrayList<VideoBean>) : HFRecyclerAdapter<VideoBean>(list, R.layout.item_video_grid) {
    override fun onBind(holder: ViewHolder, position: Int, data: VideoBean) {
        holder.setText(R.id.tv_name,data.name)
        holder.setText(R.id.tv_desc,data.introduce)
        holder.bind<SimpleDraweeView>(R.id.esdv).setImageURI(data.cover)
    }
}
