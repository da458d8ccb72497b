package com.garbenor.wepark.network.entity

/**
 * 预约课程
 */
data class ReserveRecord(
    val courseHours: Int,
    val coursePackageId: Int,
    val coursePackageName: String,
    val courseStuRecordId: String,
    var status: Int,
    var userId: Int,
    val ids:MutableList<Int>,
    val rid:MutableList<Int>,
    val sid:MutableList<Int>,
    val storeNameAddr: String,
    val timeFrame: String
)
