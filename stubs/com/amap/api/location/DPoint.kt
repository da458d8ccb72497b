// Stand-in for AMap's DPoint (com.amap.api.location), written from the app's callers.
package com.amap.api.location

data class DPoint(var latitude: Double = 0.0, var longitude: Double = 0.0)
