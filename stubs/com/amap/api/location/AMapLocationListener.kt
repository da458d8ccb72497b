// Stand-in for AMap's AMapLocationListener (com.amap.api.location), written from the app's callers.
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}
