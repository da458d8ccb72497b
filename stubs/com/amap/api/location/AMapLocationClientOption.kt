// Stand-in for AMap's AMapLocationClientOption (com.amap.api.location), written from the app's callers.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var isNeedAddress = true
    var isOnceLocation = false
    var interval = 2000L
    var locationMode = AMapLocationMode.Hight_Accuracy
}
