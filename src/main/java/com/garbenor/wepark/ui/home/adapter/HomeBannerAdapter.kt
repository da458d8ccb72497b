/*
 * Feeds Banner entities into a youth banner carousel. Each page inflates item_banner with the
 * supplied context, loads the banner url into the portrait image through GlideUtil, and hides the
 * extra overlay view. The same context is used for both inflation and image loading.
 */
package com.garbenor.wepark.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.garbenor.wepark.R
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.utils.glide.GlideUtil
import com.youth.banner.adapter.BannerAdapter

import java.util.ArrayList

class HomeBannerAdapter(data: ArrayList<Banner>, val context: Context) : BannerAdapter<Banner, RecyclerView.ViewHolder>(data) {
    inner class BannerViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var img = v.findViewById<View>(R.id.iv_portrait) as ImageView
        var bg = v.findViewById<View>(R.id.view) as View
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: RecyclerView.ViewHolder?, data: Banner?, position: Int, size: Int) {
        // The cast holds because onCreateHolder returns only BannerViewHolder instances.
        holder as BannerViewHolder
        GlideUtil.load(context, data?.url, holder.img, 0)
        // The overlay is hidden on every bind, so a recycled page never shows it.
        holder.bg.visibility = View.GONE
    }

}
