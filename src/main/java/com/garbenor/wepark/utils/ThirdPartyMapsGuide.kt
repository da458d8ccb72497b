package com.garbenor.wepark.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/**
 * Opens driving directions to a place in an installed map app (Baidu, Gaode/AMap, Tencent), by
 * each app's URI scheme. Coordinates are GCJ-02 (the app's AMap coordinates). When the app is not
 * installed a toast says so.
 */
object ThirdPartyMapsGuide {

    private const val SOURCE = "com.garbenor.wepark"
    private const val DEFAULT_NAME = "目的地"

    fun goToBaiduActivity(ctx: Context, name: String?, lon: Double, lat: Double) {
        // Baidu takes latlng as lat before lon, and coord_type says the point is GCJ-02 rather
        // than Baidu's own coordinates.
        val uri = Uri.parse("baidumap://map/direction").buildUpon()
            .appendQueryParameter("destination", "name:${name ?: DEFAULT_NAME}|latlng:$lat,$lon")
            .appendQueryParameter("coord_type", "gcj02")
            .appendQueryParameter("mode", "driving")
            .appendQueryParameter("src", SOURCE)
            .build()
        open(ctx, uri, "com.baidu.BaiduMap", "未安装百度地图")
    }

    /**
     * Unlike the other two, lon and lat arrive as strings and are passed on unchanged.
     */
    fun goToGaoDeMap(ctx: Context, name: String?, lon: String, lat: String) {
        val uri = Uri.parse("amapuri://route/plan/").buildUpon()
            .appendQueryParameter("sourceApplication", SOURCE)
            .appendQueryParameter("dlat", lat)
            .appendQueryParameter("dlon", lon)
            .appendQueryParameter("dname", name ?: DEFAULT_NAME)
            .appendQueryParameter("dev", "0")
            .appendQueryParameter("t", "0")
            .build()
        open(ctx, uri, "com.autonavi.minimap", "未安装高德地图")
    }

    fun goToTencentMap(ctx: Context, name: String?, lon: Double, lat: Double) {
        val uri = Uri.parse("qqmap://map/routeplan").buildUpon()
            .appendQueryParameter("type", "drive")
            .appendQueryParameter("to", name ?: DEFAULT_NAME)
            .appendQueryParameter("tocoord", "$lat,$lon")
            .appendQueryParameter("referer", SOURCE)
            .build()
        open(ctx, uri, "com.tencent.map", "未安装腾讯地图")
    }

    private fun open(ctx: Context, uri: Uri, pkg: String, notInstalled: String) {
        // setPackage limits the intent to that one app, so an app that is not installed raises
        // ActivityNotFoundException instead of offering another handler.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(pkg)
        // startActivity from a context that is not an Activity throws without
        // FLAG_ACTIVITY_NEW_TASK.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(ctx, notInstalled, Toast.LENGTH_SHORT).show()
        }
    }
}
