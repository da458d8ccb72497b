/*
 * Binds each game row to its image and name and gives it two buttons. One opens a dialog with the
 * game's video and intro. The other reports the row's position to the callback.
 */
package com.garbenor.wepark.ui.game

import android.view.View
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.GameInfoDialog
import com.garbenor.wepark.network.entity.GameBean
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback

class GameListAdapter(names: ArrayList<GameBean>) :
        HFRecyclerAdapter<GameBean>(names, R.layout.item_game) {

    var callback: StringCallback? = null

    override fun onBind(holder: ViewHolder, position: Int, data: GameBean) {
        holder.bind<SimpleDraweeView>(R.id.simple_drawee_view).setImageURI(data.img)
        holder.setText(R.id.mtv_gameName, data.name)

        holder.bind<View>(R.id.mtv_gameInfo).clickDelay {
            // The cast needs the adapter's context to be a BaseActivity. A null video or intro is
            // passed on with its fallback.
            GameInfoDialog.show((context as BaseActivity).supportFragmentManager,
                    data.video?:"", data.intro?:"")
        }
        holder.bind<View>(R.id.mtv_gameStart).clickDelay {
            // The position is sent as text because the callback only takes a string. If no
            // callback is set, the tap does nothing.
            callback?.onResult("$position")
        }
    }
}
