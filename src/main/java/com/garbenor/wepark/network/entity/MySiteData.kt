package com.garbenor.wepark.network.entity

/**
 * A venue booking: the booked sessions (sid, rid), times in ms, who booked and how it was paid.
 */
data class MySiteData(
    val startTime: Long = 0,
    val endTime: Long = 0,
    val sid: List<Int> = listOf(),
    val rid: List<Int> = listOf(),
    val appUserId: Int = 0,
    val phone: String = "",
    val nextName: String? = null,
    val booker: String = "",
    val payType: Int = 0,
    val payMoney: Double = 0.0,
    val times: String = "",
    val goType: Int = 0,
    val payTime: Long = 0,
    val isHalf: Int = 0,
    val halfName: String? = null,
    val storePhone: String? = null,
    val status: Int = 0
)
