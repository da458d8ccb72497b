/*
 * Binds each Notice's title, contents and time into an item_msg row.
 */
package com.garbenor.wepark.ui.discovery.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Notice

class NoticeAdapter(list:ArrayList<Notice>) : HFRecyclerAdapter<Notice>(list,R.layout.item_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: Notice) {
        // The title and time view ids come from the xldutils library's R class, while the content
        // id comes from the app's R.
        holder.setText(cn.sinata.xldutils.R.id.tv_title,data.noticeTitle)
        holder.setText(R.id.tv_content,data.noticeContents)
        holder.setText(cn.sinata.xldutils.R.id.tv_time,data.noticeTime)
    }
}
