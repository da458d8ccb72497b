/*
 * Renders each VideoTypeBean as a titled section whose "more" button and nested two-column grid
 * report back through Callback, leaving the action to the caller. Each bind builds a new
 * GridLayoutManager and VideoGridAdapter for the inner RecyclerView from that section's list.
 */
package com.garbenor.wepark.ui.home.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.VideoTypeBean
import com.garbenor.wepark.utils.extention.clickDelay
import java.util.ArrayList

class VideoTypeAdapter(list: ArrayList<VideoTypeBean>, val callback: Callback) : HFRecyclerAdapter<VideoTypeBean>(list,
        R.layout.item_video_type) {

    override fun onBind(holder: ViewHolder, position: Int, data: VideoTypeBean) {

        holder.setText(R.id.tv_name, data.name)
        holder.bind<View>(R.id.tv_more).clickDelay{callback.onMore(position)}

        holder.bind<RecyclerView>(R.id.rv).run {
            // A new layout manager is assigned on every bind, replacing any one a recycled holder
            // already had.
            layoutManager = GridLayoutManager(this@VideoTypeAdapter.context, 2)
            // Grid click positions index into this section's data.list, so the callback receives
            // the tapped video's id, not the section's.
            adapter = VideoGridAdapter(data.list).apply {
                setOnItemClickListener { _, pos ->
                    callback.onVideoDetail(data.list[pos].id)
                }
            }
        }
    }

    interface Callback {
        fun onMore(position: Int)
        fun onVideoDetail(id: String)
    }
}
