/*
 * Shows the avatars of users in a slot list, each with a delete icon that empties the slot in
 * place instead of removing it.
 */
package com.garbenor.wepark.ui.worldcup.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.CodeResultUser

class WorldUserAdapter(list:ArrayList<CodeResultUser>):HFRecyclerAdapter<CodeResultUser>(list,R.layout.item_world_user) {
    /**
     * When false, every delete icon is hidden on the next bind.
     */
    var delAble=true
    override fun onBind(holder: ViewHolder, position: Int, data: CodeResultUser) {
        (holder.bind<SimpleDraweeView>(R.id.iv_avatar)).setImageURI(data.avatar)
        holder.bind<View>(R.id.iv_del).run {
            // The icon shows only for a filled slot, one with a non-empty id, and only while
            // deletion is allowed.
            visibility = (if (data.id.isNullOrEmpty()||!delAble) View.GONE else View.VISIBLE)
            setOnClickListener {
                if(!data.id.isNullOrEmpty()){
                    // Clearing id and avatar keeps the item in the list, and the rebind then hides
                    // the icon.
                    data.id=""
                    data.avatar=""
                    notifyItemChanged(position)
                }
            }
        }
    }

}
