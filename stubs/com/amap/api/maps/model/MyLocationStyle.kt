// Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model), written from the app's callers.
package com.amap.api.maps.model

class MyLocationStyle {
    var interval = 1000L
        private set
    var myLocationType = 0
        private set

    fun interval(interval: Long): MyLocationStyle {
        this.interval = interval
        return this
    }

    fun myLocationType(type: Int): MyLocationStyle {
        myLocationType = type
        return this
    }
}
