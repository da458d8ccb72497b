/*
 * One course schedule entry; only isReserve can change, and it starts as false.
 */
package com.garbenor.wepark.network.entity

data class Schedule(
    val courseID: String,
    val courseName: String,
    val detail: String,
    val timeStr: String,
    var isReserve: Boolean = false
)
