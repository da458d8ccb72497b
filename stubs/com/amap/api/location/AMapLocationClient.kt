// Stand-in for AMap's AMapLocationClient (com.amap.api.location), written from the app's callers.
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Location has no device here: the client reports, on the main looper, the place that the Java
 * system properties wepark.location.lat / .lon / .city / .province / .adcode give (by default a
 * point in Chengdu), once or every option interval until stopLocation.
 */
class AMapLocationClient(context: Context) {

    companion object {
        const val DEFAULT_LAT = 30.657420
        const val DEFAULT_LON = 104.065840
        const val DEFAULT_PROVINCE = "四川省"
        const val DEFAULT_CITY = "成都市"
        const val DEFAULT_ADCODE = "510104"

        /** The position the settings give now. */
        @JvmStatic
        fun currentLocation() = AMapLocation(
            System.getProperty("wepark.location.lat")?.toDoubleOrNull() ?: DEFAULT_LAT,
            System.getProperty("wepark.location.lon")?.toDoubleOrNull() ?: DEFAULT_LON,
            System.getProperty("wepark.location.province") ?: DEFAULT_PROVINCE,
            System.getProperty("wepark.location.city") ?: DEFAULT_CITY,
            System.getProperty("wepark.location.adcode") ?: DEFAULT_ADCODE
        )
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    var isStarted = false
        private set

    private val report = object : Runnable {
        override fun run() {
            if (!isStarted) return
            if (option.isOnceLocation) isStarted = false
            listener?.onLocationChanged(currentLocation())
            if (isStarted) handler.postDelayed(this, option.interval)
        }
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        handler.removeCallbacks(report)
        isStarted = true
        handler.post(report)
    }

    fun stopLocation() {
        isStarted = false
        handler.removeCallbacks(report)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }
}
