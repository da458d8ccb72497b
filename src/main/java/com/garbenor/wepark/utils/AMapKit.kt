/*
 * Wraps AMap SDK calls for the app: one-shot location, map setup, line drawing, camera tracking,
 * geofences, POI, input-tip, district, route and reverse-geocode searches, plus distance, time and
 * bearing formatting. The object has no fields, and each SDK helper creates a new client on every
 * call, so results reach the caller only through the listener or lambda it passes. initMap creates
 * the map and returns the AMap that drawLine and addMapMoveListener take. initLocation and
 * initRouteLine hand their work back to the main looper, while the other searches report straight
 * to the caller's SDK listener.
 */
package com.garbenor.wepark.utils

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import java.util.ArrayList

object AMapKit {


    fun initLocation(context: Context, lisener: AMapLocationListener) {
        // A new client is made on each call and is stopped and destroyed once its single fix
        // arrives; the single fix makes the 5 s interval unused.
        val mLocationClient = AMapLocationClient(context)

        //高德定位参数配置
        val option = AMapLocationClientOption()
        // The fix goes to the caller's listener first; stop and destroy are then posted to the
        // main looper, so they run only after this callback has returned.
        mLocationClient.setLocationListener { location ->
            lisener.onLocationChanged(location)
            Handler(Looper.getMainLooper()).post {
                mLocationClient.stopLocation()
                mLocationClient.onDestroy()
            }
        }
        //是否需要地址信息
        option.isNeedAddress = true
        //是否只开启一次定位（单次定位）
        option.isOnceLocation = true
        //定位间隔时间
        option.interval = (5 * 1000).toLong()
        //设置定位模式为高精度模式
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // The options must be set before startLocation, or the single fix would not use high
        // accuracy or include the address.
        mLocationClient.setLocationOption(option)
        //开启单次定位
        mLocationClient.startLocation()
    }


    /**
     * mapView.onCreate must get the saved state before mapView.map is read; this helper makes only
     * that one lifecycle call on the view.
     */
    fun initMap(savedInstanceState: Bundle?, mapView: TextureMapView): AMap {
        mapView
                .onCreate(savedInstanceState)
        val aMap = mapView.map

        //初始化地图控制器对象
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(5000)
        //设置定位蓝点的类型
        myLocationStyle.myLocationType(5)

        //设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle)
        // With the location layer off, the style and 5000 interval set above take effect only if a
        // caller later enables it.
        aMap.isMyLocationEnabled = false// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
        // 地图级别设为最大级别减3
        aMap.animateCamera(CameraUpdateFactory.zoomTo((aMap.maxZoomLevel - 3).toFloat()))
        aMap.setMyLocationType(1)

        val settings = aMap.uiSettings
        // 设置是否显示默认缩放控件: 放大 & 缩小按钮
        settings.isZoomControlsEnabled = false

        return aMap
    }


    //画线
    fun drawLine(context: Context, aMap: AMap, start: LatLng, end: LatLng, color: Int): Polyline {
        val line = ArrayList<LatLng>()
        line.add(start)
        line.add(end)
        // The polyline has exactly the two given points, in the caller's color at width 10; the
        // returned Polyline lets the caller remove or change it later.
        return aMap.addPolyline(PolylineOptions().addAll(line).width(10f).color(color))
    }


    /**
     * Keeps the marker pinned to the camera target while the map moves, and reports the final
     * target once movement stops; events with a null position are ignored.
     */
    fun addMapMoveListener(aMap: AMap, marker: Marker, finishPosition: ((LatLng) -> Unit)) {
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (cameraPosition == null) return
                finishPosition(cameraPosition.target)

            }

            override fun onCameraChange(cameraPosition: CameraPosition?) {
                if (cameraPosition == null) return
                marker.position = cameraPosition.target
            }
        })
    }


    //两点之间的直线距离
    fun getTanceStr(start: LatLng, end: LatLng): String {
        // Straight-line distance in metres between the two points. Example: 1534 m gives "1.5公里"
        // and 800 m gives "800.0米"; exactly 1000 m stays in metres, and String.format uses the
        // default locale's decimal separator.
        val distance = AMapUtils.calculateLineDistance(start, end)
        return if (distance > 1000) {
            String.format("%.1f", distance / 1000) + "公里"
        } else {
            String.format("%.1f", distance) + "米"
        }
    }

    fun getTance(tance: Float/*米*/): String {
        // Zero is special-cased to "0米", where the general branch would give "0.0米"; 2500 gives
        // "2.5公里".
        return if (tance == 0.0f) "0米"
        else {
            if (tance > 1000) String.format("%.1f公里", tance / 1000)
            else String.format("%.1f米", tance)
        }
    }


    /**
     * Runs an asynchronous district lookup by keyword with boundary data requested; the result and
     * any error code arrive only through the listener.
     */
    @Throws(AMapException::class)
    fun searchDistrict(context: Context, name: String, listener: DistrictSearch.OnDistrictSearchListener) {
        val search = DistrictSearch(context)
        val query = DistrictSearchQuery()
        query.keywords = name//传入关键字
        query.isShowBoundary = true //是否返回边界值
        search.query = query
        search.setOnDistrictSearchListener(listener)// 设置监听
        search.searchDistrictAnsy()
    }

    /**
     * 按城市添加地理围栏
     */
    fun drawFenceByCity(context: Context, city: String, listener: GeoFenceListener) {
        // The fence client is local to this call, so its results are reachable only through the
        // listener set below.
        val mGeoFenceClient = GeoFenceClient(context)
        mGeoFenceClient.setActivateAction(1)// 进入围栏时触发
        mGeoFenceClient.addGeoFence(city, "")

        mGeoFenceClient.setGeoFenceListener(listener)
    }

    /**
     * 按多边形顶点添加地理围栏
     */
    fun drawFenceByPoint(context: Context, dPoint: List<DPoint>, listener: GeoFenceListener) {
        val mGeoFenceClient = GeoFenceClient(context)
        mGeoFenceClient.setActivateAction(1)// 进入围栏时触发
        mGeoFenceClient.addGeoFence(dPoint, "")

        mGeoFenceClient.setGeoFenceListener(listener)
    }

    /**
     * 添加圆形地理围栏
     */
    fun drawFenceByCricle(context: Context, dPoint: DPoint, bg: Float, listener: GeoFenceListener) {

        // Builds a circular fence around dPoint using bg; the keyword, type and custom id are
        // empty.
        val mGeoFenceClient = GeoFenceClient(context)
        mGeoFenceClient.setActivateAction(1)// 进入围栏时触发
        mGeoFenceClient.addGeoFence("", "", dPoint, bg, -1, "")

        mGeoFenceClient.setGeoFenceListener(listener)
    }




    //跳到高德APP显示路径
    fun toGaode(context: Context, endSite: LatLng) {
        // Opens a route to endSite in the external app named by the package; if no activity can
        // handle the intent, startActivity throws and a toast is shown instead.
        try {
            val intent = Intent()
            intent.setPackage("com.autonavi.minimap")
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("androidamap://route?sourceApplication=示例应用&" +
                    "dlat=" + endSite.latitude.toString() + "&dlon=" + endSite.longitude.toString()
                    + "&dname=目的地&dev=0&t=0")
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "暂无高德地图", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Turns a count of seconds into text. Examples: 45 gives "45s", 125 gives "2:5s", 3725 gives
     * "1:2:5s"; fields are not zero-padded, and negative values or values above 86400 give "".
     */
    fun getTimeType(num: Int): String {
        if (num in 0..60) {
            return "$num" + "s"
        } else if (60 <= num && num <= 3600) {
            return (num / 60).toString() + ":" + (num % 60).toString() + "s"

        } else if (60 <= num && num <= 86400) {
            return (num / 3600).toString() + ":" + (num % 3600 / 60).toString() + ":" + (num % 3600 % 60 % 60).toString() + "s"

        } else {
            return ""
        }
    }

    @Throws(AMapException::class)
    fun initRouteLine(context: Context, start: LatLng, end: LatLng, onClick: (List<LatLng>, Float, Long) -> Unit) {
        initRouteLine(context, start, end, null, onClick)
    }

    //驾车路线规划
    @Throws(AMapException::class)
    fun initRouteLine(context: Context, start: LatLng, end: LatLng, centerPoint: List<LatLonPoint>?, onClick: (List<LatLng>, Float, Long) -> Unit) {
        // Plans a driving route and, on success, gives the caller the first path's points, its
        // total distance and its duration in minutes.
        val mRouteSearch = RouteSearch(context)
        val fromAndTo = RouteSearch.FromAndTo(LatLonPoint(start.latitude, start.longitude),LatLonPoint(end.latitude,end.longitude))
        //centerPoint为途经点
        val query = RouteSearch.DriveRouteQuery(fromAndTo, 1, centerPoint,
                null, "")
        mRouteSearch.calculateDriveRouteAsyn(query)//异步查询
        mRouteSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    // With a success code the result is treated as non-null; an empty path list or
                    // any other code means onClick is never called.
                    val paths = driveRouteResult!!.paths
                    if (paths.size > 0) {
                        val drivePath = paths[0]
                        val drivingRouteOverlay = ArrayList<LatLng>()
                        var tance = 0.0f
                        for (step in drivePath.steps) {
                            // The distance is the sum of the step distances, and each step's
                            // polyline is appended in order, so the point list runs from start to
                            // end.
                            tance += step.distance
                            for (lp in step.polyline) {
                                drivingRouteOverlay.add(LatLng(lp.latitude, lp.longitude))
                            }
                        }
                        // Integer division rounds down: a 359 s duration gives 5 minutes.
                        val minute = drivePath.duration / 60
                        Handler(Looper.getMainLooper()).post {
                            onClick(drivingRouteOverlay, tance, minute)
                        }
                    }
                }
            }

            // Only driving routes are requested, so these callbacks do nothing.
            override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
            }

            override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {
            }

            override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {
            }

        })
    }

    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True when either the GPS or the network provider is enabled, even if the other is off.
        return gps || network

    }


    /**
     * Returns the bearing in degrees from la1 to la2. Example: from (0, 0) to (0, 1) the latitudes
     * match and la2 lies east, so no correction applies and B = asin(sin 1° / sin 1°) = 90.
     */
    fun computeAzimuth(la1: LatLng, la2: LatLng): Double {
        val la1Lat: Double = la1.latitude
        val la1Lng: Double = la1.longitude
        val la2Lat: Double = la2.latitude
        val la2Lng: Double = la2.longitude

        //放大后取整，用于比较两点的相对位置
        val la1LatInt = (la1Lat * 360000.0 + 0.5).toInt()
        val la2LatInt = (la2Lat * 360000.0 + 0.5).toInt()
        val la1LngInt = (la1Lng * 360000.0 + 0.5).toInt()
        val la2LngInt = (la2Lng * 360000.0 + 0.5).toInt()
        val rLa1Lat = Math.toRadians(la1Lat)
        val rLa1Lng = Math.toRadians(la1Lng)
        val rLa2Lat = Math.toRadians(la2Lat)
        val rLa2Lng = Math.toRadians(la2Lng)
        var B = 0.0

        // Coincident points return 0 rather than dividing by sin(C) = 0 below.
        if (la1LatInt == la2LatInt && la1LngInt == la2LngInt) {
            return 0.0
        } else {
            // Same longitude: B stays 0 when la2 is north and becomes 180 when it is south.
            if (la1LngInt == la2LngInt) {
                if (la1LatInt > la2LatInt) {
                    B = 180.0
                }
            } else {
                // C is the angular distance between the points, from the spherical law of cosines.
                val C0 = Math.sin(rLa2Lat) * Math.sin(rLa1Lat) + Math.cos(rLa2Lat) * Math.cos(rLa1Lat) * Math.cos(rLa2Lng - rLa1Lng)
                val C = Math.acos(C0)
                // asin only returns values from -90 to 90, so the quadrant is fixed afterwards
                // from the integer comparisons.
                B = Math.toDegrees(Math.asin(Math.cos(rLa2Lat) * Math.sin(rLa2Lng - rLa1Lng) / Math.sin(C)))

                if (la2LatInt > la1LatInt && la2LngInt > la1LngInt) { // 终点在东北方向，不需修正

                } else if (la2LatInt < la1LatInt && la2LngInt < la1LngInt || la2LatInt < la1LatInt && la2LngInt > la1LngInt) {// 终点在南侧
                    // South of the start, the bearing is reflected about 90 degrees.
                    B = 180 - B
                } else if (la2LatInt > la1LatInt && la2LngInt < la1LngInt) {// 终点在西北方向
                    // To the northwest B is negative, so adding 360 gives a value between 270 and
                    // 360.
                    B = 360 + B
                }
            }
            return B
        }
    }

    @Throws(AMapException::class)
    fun searchByText(context: Context, tvContent: String/*查询内容*/, cityName: String/*搜索城市*/, listener: PoiSearch.OnPoiSearchListener) {
        // An empty query returns without searching, so the listener is never called.
        if (tvContent.isEmpty()) return
        // Asks for only the first page of at most 10 POIs within cityName.
        val query = PoiSearch.Query(tvContent, "190000", cityName)
        query.pageSize = 10// 设置每页最多返回多少条poiItem
        query.pageNum = 1//设置查询页码
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(listener)
        poiSearch.searchPOIAsyn() //异步查询
    }

    /**
     * 查询当前点附近5公里内的数据
     */
    @Throws(AMapException::class)
    fun searchPoint(context: Context,lat:Double,lng: Double, listener: PoiSearch.OnPoiSearchListener){

        // No keyword or city is given; the 5000 m circle around the point is the only limit on the
        // search.
        val query = PoiSearch.Query("", "190000", "")

        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(listener)
        poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat,lng),5000)
        poiSearch.searchPOIAsyn()

    }

    fun searchSite(context: Context, content: String?, cityName: String, listener: Inputtips.InputtipsListener?) {

        // Requests asynchronous input suggestions for the partial text within cityName; the
        // results reach only the given listener.
        val inputquery = InputtipsQuery(content, cityName)
        val inputTips = Inputtips(context, inputquery)
        inputTips.setInputtipsListener(listener)
        inputTips.requestInputtipsAsyn()
    }


    /**
     * Copies each DPoint's coordinates into a LatLng in the same order; an empty list gives an
     * empty list.
     */
    fun LatByDpoint(itemP: List<DPoint>): List<LatLng> {
        val result = ArrayList<LatLng>()
        itemP.forEach {
            result.add(LatLng(it.latitude, it.longitude))
        }
        return result
    }

    @Throws(AMapException::class)
    fun getAddress(context: Context, lat: Double/*纬度*/, lon: Double/*经度*/, function: (String) -> Unit) {
        val geocodeSearch = GeocodeSearch(context)
        // Reverse-geocodes the point using a 500 search radius in AMap coordinates.
        val query = RegeocodeQuery(LatLonPoint(lat, lon), 500f, GeocodeSearch.AMAP)
        geocodeSearch.getFromLocationAsyn(query)
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                // A null result returns without calling function, so the caller gets no callback
                // at all.
                if (result == null) return

                if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                    function("")
                } else {
                    val addressDetail = result.regeocodeAddress
                    val adcode = addressDetail.adCode
                    // The callback gets the area code of the point, not a text address; any
                    // failure code yields "".
                    function(adcode)
                }
            }

            override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

            }


        })
    }
}
