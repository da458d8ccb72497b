/*
 * Binds exercise videos to grid cells, loading each cover image by URL into the image view and
 * showing the video name below it.
 */
package com.garbenor.wepark.ui.course.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Exercise

class ExerciseGridAdapter(exerciseList: ArrayList<Exercise>) : HFRecyclerAdapter<Exercise>(exerciseList, R.layout.item_exercise) {
    override fun onBind(holder: ViewHolder, position: Int, data: Exercise) {
        holder.bind<SimpleDraweeView>(R.id.iv_joined_course).setImageURI(data.videoCoverImgUrl)
        holder.setText(R.id.tv_name, data.videoName)
    }
}
