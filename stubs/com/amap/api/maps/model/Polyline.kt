// Stand-in for AMap's Polyline and PolylineOptions (com.amap.api.maps.model), written from the app's callers.
package com.amap.api.maps.model

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
        private set
    var color = 0xFF000000.toInt()
        private set

    fun addAll(points: Iterable<LatLng>): PolylineOptions {
        this.points.addAll(points)
        return this
    }

    fun width(width: Float): PolylineOptions {
        this.width = width
        return this
    }

    fun color(color: Int): PolylineOptions {
        this.color = color
        return this
    }
}

class Polyline(val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points
}
