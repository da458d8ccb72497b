/*
 * Bundles text, price, count, status and list fields into one immutable value; only five fields
 * (detailDrawing, weeks, payPrice, orinPrice, coinPrice) may be null, so readers must handle their
 * absence.
 */
package com.garbenor.wepark.network.entity

import java.util.ArrayList

/**
 * Both ArrayList properties are val but still mutable, so changing their contents changes equals
 * and hashCode for an existing instance.
 */
data class JoinedCourse(
    val detailDrawing: String?,
    val coverDrawing: String,
    val coursePackageName: String,
    val weeks: String?,
    val courseTimeFrame: String,
    val storeName: String,
    val storeAddress: String,
    val distance: String,
    val time: String,
    val orderId: String,
    val introduceDrawing: String,
    val courseNameStore: String,
    val courseNums: Int,
    val chooseHours: Int,
    val payType: Int,
    val amount: Double,
    val payPrice: Double?,
    val orinPrice: Double?,
    val vipAmount: Double,
    val wpGold: Int,
    val coinPrice: Int?,
    val coursePackageId: String,
    val coursePayId: String,
    val courseTeacher: String,
    val courseTime: String,
    val packageImg: String,
    val payStatus: Int,
    val list: ArrayList<Lesson>,
    val stuIds: ArrayList<String>,
    val type: Int
)
