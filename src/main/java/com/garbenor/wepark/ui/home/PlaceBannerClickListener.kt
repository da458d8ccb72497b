/*
 * Banner click listener that ignores every click, so tapping a banner does nothing.
 */
package com.garbenor.wepark.ui.home

import com.youth.banner.listener.OnBannerListener

object PlaceBannerClickListener : OnBannerListener<Any>{
    override fun OnBannerClick(data: Any?, position: Int) {
    }
}
