// Stand-in for AMap's Marker and its icon (com.amap.api.maps.model), written from the app's callers.
package com.amap.api.maps.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

class Marker(var position: LatLng? = null) {
    private var iconDescriptor: BitmapDescriptor? = null
    val icon: BitmapDescriptor? get() = iconDescriptor
    var isInfoWindowShown = false
        private set

    fun setIcon(icon: BitmapDescriptor) {
        iconDescriptor = icon
    }

    fun showInfoWindow() {
        isInfoWindowShown = true
    }
}

class BitmapDescriptor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /** Lays the view out at its wanted size and draws it into a bitmap. */
    @JvmStatic
    fun fromView(view: View): BitmapDescriptor {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        val width = view.measuredWidth.coerceAtLeast(1)
        val height = view.measuredHeight.coerceAtLeast(1)
        view.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return BitmapDescriptor(bitmap)
    }
}
