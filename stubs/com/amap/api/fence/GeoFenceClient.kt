// Stand-in for AMap's GeoFenceClient (com.amap.api.fence), written from the app's callers.
package com.amap.api.fence

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.location.DPoint

/**
 * Keeps the fences it is given and reports each one as created, on the main looper, to the
 * listener set by then. Without a location device no enter or leave event is ever sent.
 */
class GeoFenceClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: GeoFenceListener? = null
    private var action = 1
    val activateAction: Int get() = action
    val fences = ArrayList<GeoFence>()

    fun setActivateAction(action: Int) {
        this.action = action
    }

    fun setGeoFenceListener(listener: GeoFenceListener?) {
        this.listener = listener
    }

    /** By district or city keyword. */
    fun addGeoFence(keyword: String, customId: String) = add(GeoFence(customId, keyword = keyword))

    /** By polygon vertices. */
    fun addGeoFence(points: List<DPoint>, customId: String) = add(GeoFence(customId, points = points))

    /** Around a point (the real client searches POIs of the keyword and type there). */
    fun addGeoFence(keyword: String, poiType: String, center: DPoint, radius: Float, size: Int, customId: String) =
        add(GeoFence(customId, keyword = keyword, center = center, radius = radius))

    private fun add(fence: GeoFence) {
        fences.add(fence)
        handler.post { listener?.onGeoFenceCreateFinished(listOf(fence), GeoFence.ADDGEOFENCE_SUCCESS, fence.customId) }
    }
}
