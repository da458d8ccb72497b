// Stand-in for AMap's geofence types (com.amap.api.fence), written from the app's callers.
package com.amap.api.fence

import com.amap.api.location.DPoint

/** A fence as added: by district keyword, by polygon or as a circle. */
class GeoFence(
    val customId: String,
    val keyword: String = "",
    val points: List<DPoint> = emptyList(),
    val center: DPoint? = null,
    val radius: Float = 0f
) {
    companion object {
        const val ADDGEOFENCE_SUCCESS = 0
    }
}

fun interface GeoFenceListener {
    fun onGeoFenceCreateFinished(fences: List<GeoFence>, errorCode: Int, customId: String)
}
