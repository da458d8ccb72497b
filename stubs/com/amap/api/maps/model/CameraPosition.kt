// Stand-in for AMap's CameraPosition (com.amap.api.maps.model), written from the app's callers.
package com.amap.api.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
