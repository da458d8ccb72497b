/*
 * Lists Notice items as questions, binding only quesTitle into the tv_name view of each
 * item_question row.
 */
package com.garbenor.wepark.ui.discovery.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Notice

class QuestionAdapter(list:ArrayList<Notice>) : HFRecyclerAdapter<Notice>(list,R.layout.item_question) {
    override fun onBind(holder: ViewHolder, position: Int, data: Notice) {
        // Reads quesTitle rather than noticeTitle, which NoticeAdapter reads from the same entity.
        holder.setText(R.id.tv_name,
        data.quesTitle)
    }
}
