package com.garbenor.wepark.utils.glide

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Image loading through Glide.
 */
object GlideUtil {

    /**
     * Loads url (an image, or a video whose frame Glide can draw) into iv. radius is the corner
     * radius in dp: above 0 the image is cropped to the view and its corners rounded, 0 loads it
     * as it is. A null or empty url clears iv.
     */
    fun load(ctx: Context, url: String?, iv: ImageView, radius: Int) {
        if (!canLoad(ctx)) return
        // clear cancels any load still running for iv, so a late result cannot fill the view after
        // it was emptied.
        if (url.isNullOrEmpty()) {
            Glide.with(ctx).clear(iv)
            iv.setImageDrawable(null)
            return
        }
        val request = Glide.with(ctx).load(url)
        if (radius > 0) {
            // dp to px, rounded: radius 8 at density 3 gives (24 + 0.5).toInt() = 24.
            val px = (radius * ctx.resources.displayMetrics.density + 0.5f).toInt()
            // CenterCrop comes first, so the corners are rounded on the view-shaped crop and not
            // on parts cut away afterwards.
            request.transform(CenterCrop(), RoundedCorners(px)).into(iv)
        } else {
            request.into(iv)
        }
    }

    /** Glide refuses to start a load for an activity that is finishing or destroyed. */
    fun canLoad(ctx: Context): Boolean = !(ctx is Activity && (ctx.isFinishing || ctx.isDestroyed))
}
