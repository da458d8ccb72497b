package com.garbenor.wepark.views

import android.content.Context
import android.util.AttributeSet
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter

/**
 * The banner of the app's layouts with its type arguments fixed, so that the synthetic view
 * properties take a HomeBannerAdapter (a generic view tag gives them star projections).
 */
class HomeBanner(context: Context, attrs: AttributeSet?) :
    com.youth.banner.Banner<Banner, HomeBannerAdapter>(context, attrs)
