package com.garbenor.wepark.utils.extention

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.garbenor.wepark.utils.glide.GlideUtil

/**
 * Loads a tall image (an introduction or a poster) from this URL into iv at the view's full width,
 * with the view's height set from the image's aspect ratio. The image is decoded no wider than
 * the view (the screen width before layout), never scaled to the screen height.
 */
fun String.loadLongImage(ctx: Context, iv: ImageView) {
    // iv is left as it was.
    if (isEmpty() || !GlideUtil.canLoad(ctx)) return
    // Before layout the view's width is 0, so the screen width takes its place.
    val width = iv.width.takeIf { it > 0 } ?: ctx.resources.displayMetrics.widthPixels
    // The width is capped and the height left open, so CENTER_INSIDE scales by width alone: a 2160
    // px wide image for a 1080 px view decodes at about half size.
    Glide.with(ctx)
        .asBitmap()
        .load(this)
        .override(width, Target.SIZE_ORIGINAL)
        .downsample(DownsampleStrategy.CENTER_INSIDE)
        .into(object : CustomViewTarget<ImageView, Bitmap>(iv) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Read again, since the view may have been laid out since the load began.
                val viewWidth = view.width.takeIf { it > 0 } ?: width
                view.layoutParams?.let {
                    // A 750x3000 image in a 1080 px view gives 1080 * 3000 / 750 = 4320. toLong
                    // keeps the product from overflowing Int, and coerceAtLeast(1) avoids dividing
                    // by zero.
                    it.height = (viewWidth.toLong() * resource.height / resource.width.coerceAtLeast(1)).toInt()
                    view.layoutParams = it
                }
                // FIT_XY stretches nothing, because the view's ratio was just set to the image's.
                view.scaleType = ImageView.ScaleType.FIT_XY
                view.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.setImageDrawable(errorDrawable)
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                view.setImageDrawable(placeholder)
            }
        })
}

/** The same as url.loadLongImage(ctx, iv); a null url loads nothing. */
@JvmName("loadLongImageOf")
fun loadLongImage(url: String?, ctx: Context, iv: ImageView) {
    url?.loadLongImage(ctx, iv)
}
