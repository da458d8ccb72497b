// Stand-in for AMap's map controller (com.amap.api.maps.AMap), written from the app's callers.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions

/** Map state without a renderer: the camera, the location settings and the lines added. */
class AMap {

    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition?)
        fun onCameraChangeFinish(cameraPosition: CameraPosition?)
    }

    val maxZoomLevel: Float = 19f
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    private var locationStyle: MyLocationStyle? = null
    private var locationType = 0
    val myLocationStyle: MyLocationStyle? get() = locationStyle
    val myLocationType: Int get() = locationType
    var cameraPosition = CameraPosition(LatLng(39.908692, 116.397477), 10f)
        private set
    val polylines = ArrayList<Polyline>()
    private var cameraListener: OnCameraChangeListener? = null

    fun setMyLocationStyle(style: MyLocationStyle) {
        locationStyle = style
    }

    fun setMyLocationType(type: Int) {
        locationType = type
    }

    /** Moves the camera at once and tells the camera listener. */
    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.applyTo(cameraPosition)
        cameraListener?.onCameraChange(cameraPosition)
        cameraListener?.onCameraChangeFinish(cameraPosition)
    }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(options).also { polylines.add(it) }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
}
