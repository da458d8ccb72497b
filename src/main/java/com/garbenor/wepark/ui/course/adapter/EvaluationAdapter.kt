/*
 * Binds evaluations to rows showing the author's avatar, name, time and text, plus a nested
 * three-column grid of photos driven by a PhotoAdapter.
 */
package com.garbenor.wepark.ui.course.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Evaluation

class EvaluationAdapter(list: ArrayList<Evaluation>) : HFRecyclerAdapter<Evaluation>(list, R.layout.item_evaluation) {
    override fun onBind(holder: ViewHolder, position: Int, data: Evaluation) {
        holder.bind<SimpleDraweeView>(R.id.iv_avatar).setImageURI(data.headImg)
        holder.setText(R.id.tv_name, data.stuName)
        holder.setText(cn.sinata.xldutils.R.id.tv_time, data.comTime)
        holder.setText(R.id.tv_content, data.contents)

        holder.bind<RecyclerView>(R.id.rv_photo).apply {
            layoutManager = GridLayoutManager(context, 3)
            // A fresh PhotoAdapter is built over a new ArrayList copied from data.imgs on every
            // bind, so the grid never shares a list with the evaluation object.
            adapter = PhotoAdapter(ArrayList(data.imgs))
        }
    }
}
