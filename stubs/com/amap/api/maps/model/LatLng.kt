// Stand-in for AMap's LatLng (com.amap.api.maps.model), written from the app's callers.
package com.amap.api.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
