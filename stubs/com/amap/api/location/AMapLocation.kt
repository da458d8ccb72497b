// Stand-in for AMap's AMapLocation (com.amap.api.location), written from the app's callers.
package com.amap.api.location

class AMapLocation(
    val latitude: Double,
    val longitude: Double,
    val province: String,
    val city: String,
    /** The district's area code, e.g. "510104". */
    val adCode: String,
    val errorCode: Int = 0,
    val errorInfo: String = "success"
) {
    companion object {
        const val LOCATION_SUCCESS = 0
    }
}
