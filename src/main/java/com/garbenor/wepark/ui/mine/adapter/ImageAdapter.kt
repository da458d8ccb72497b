/*
 * Shows picked images in item_img rows, where an empty string stands for the add-image tile, which
 * shows the uploads picture and no delete button, and every other entry shows its URI with a
 * delete control.
 */
package com.garbenor.wepark.ui.mine.adapter

import android.view.View

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R

class ImageAdapter(datas: ArrayList<String>) : HFRecyclerAdapter<String>(datas, R.layout.item_img) {

    override fun onBind(holder: ViewHolder, position: Int, data: String) {
        val img: SimpleDraweeView = holder.bind<SimpleDraweeView>(R.id.img)
        val deleteView: View = holder.bind(R.id.iv_delete)
        // An empty entry is the "add image" placeholder
        if (data.isEmpty()) {
            img.setActualImageResource(R.mipmap.uploads)
            deleteView.visibility = View.GONE
        } else {
            img.setImageURI(data)
            // Deleting re-adds the empty placeholder only when none is left, so [a, b] without ""
            // becomes [b, ""] after removing a; a full redraw follows because later positions
            // shift.
            deleteView.setOnClickListener {
                mData.removeAt(position)
                if (!mData.contains(""))
                    mData.add("")
                notifyDataSetChanged()
            }
            deleteView.visibility = View.VISIBLE
        }
    }
}
