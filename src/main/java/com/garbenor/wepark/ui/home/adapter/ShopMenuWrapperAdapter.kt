/*
 * Renders home menu groups, where each row holds a list of Banner entries. A group of exactly one
 * banner with displayType 1 is shown as a single image; any other group is shown as a nested
 * two-column grid built with ShopMenuAdapter. Taps from either form go to itemClick. When the
 * banner has no name, itemClick opens a screen chosen by the banner's type code; otherwise it
 * defers to the banner's own jumpPage.
 */
package com.garbenor.wepark.ui.home.adapter

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible

import com.facebook.drawee.view.SimpleDraweeView
import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.course.CourseActivity
import com.garbenor.wepark.ui.course.SmartStadiumActivity
import com.garbenor.wepark.ui.home.FieldActivity
import com.garbenor.wepark.ui.home.JoinVipActivity
import com.garbenor.wepark.ui.home.MatchActivity
import com.garbenor.wepark.ui.home.PlatformActivity
import com.garbenor.wepark.ui.home.VideoHomeActivity
import com.garbenor.wepark.ui.mine.VipActivity
import com.garbenor.wepark.ui.welfare.ScoreShopActivity
import com.garbenor.wepark.ui.worldcup.WorldCupListActivity
import com.garbenor.wepark.utils.event.EmptyEvent

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class ShopMenuWrapperAdapter(menus: ArrayList<ArrayList<Banner>>) : HFRecyclerAdapter<ArrayList<Banner>>(menus, R.layout.item_shop_menu_wrapper) {
    override fun onBind(holder: ViewHolder, position: Int, data: ArrayList<Banner>) {
        val iv = holder.bind<SimpleDraweeView>(R.id.iv_landscape)
        val recyclerView = holder.bind<RecyclerView>(R.id.rv_flow)
        // A group holding one banner with displayType 1 takes the image branch. Two banners, or
        // one banner with any other displayType, take the grid branch.
        if (data.size == 1 && data.first().displayType == 1) {
            val bean = data.first()
            iv.visible()
            recyclerView.gone()
            val params = iv.layoutParams as ConstraintLayout.LayoutParams
            // This uses the same ratio rule as ShopMenuAdapter: a missing width or height gives a
            // square.
            if (bean.width != 0 && bean.height != 0) {
                params.dimensionRatio = "${bean.width}:${bean.height}"
            } else {
                params.dimensionRatio = "1:1"
            }
            iv.layoutParams = params

            if (bean.backgroundImage.isNullOrEmpty()) {
                iv.setImageURI("")
            } else {
                iv.setImageURI(bean.backgroundImage)
            }
            iv.setOnClickListener {
                itemClick(bean)
            }
        } else {
            iv.gone()
            recyclerView.visible()
            initRecycler(recyclerView, data)
        }
    }

    /**
     * A new adapter and GridLayoutManager are assigned on every bind, so a recycled row does not
     * keep the previous group's tiles.
     */
    private fun initRecycler(rv_menu: RecyclerView, data: ArrayList<Banner>) {
        val adapter = ShopMenuAdapter(data)
        rv_menu.layoutManager = GridLayoutManager(context, 2)
        rv_menu.adapter = adapter
        // The nested adapter is given this same group list, so the clicked position indexes
        // straight into data.
        adapter.setOnItemClickListener { view, position ->
            itemClick(data[position])
        }
    }

    fun itemClick(data: Banner) {
        // A banner with a non-empty name skips the type table entirely and handles its own
        // navigation through jumpPage.
        if (data.name.isNullOrEmpty()) {
            // The type is matched as a string, and any code outside "0" to "11" does nothing. Code
            // "10" posts an EmptyEvent with code 16 on the default EventBus instead of starting a
            // screen.
            when (data.type) {
                "0" -> {
                    // Type 0 opens PlatformActivity only when the banner has an id, which is
                    // passed as a string extra.
                    data.id?.let {
                        context.startActivity<PlatformActivity>("id" to it.toString())
                    }
                }
                "1" -> context.startActivity<CourseActivity>()
                "2" -> context.startActivity<FieldActivity>()
                "3" -> context.startActivity<MatchActivity>()
                "4" -> context.startActivity<JoinVipActivity>("type" to 1)
                "5" -> context.startActivity<VideoHomeActivity>("type" to 1)
                "6" -> context.startActivity<ScoreShopActivity>("isTicket" to true)
                "7" -> context.startActivity<VideoHomeActivity>("type" to 2)
                "8" -> context.startActivity<SmartStadiumActivity>()
                "9" -> context.startActivity<WorldCupListActivity>("id" to "${data.id}")
                "10" -> EventBus.getDefault().post(EmptyEvent(16))
                "11" -> context.startActivity<VipActivity>()
            }

        } else data.jumpPage(context)
    }
}
