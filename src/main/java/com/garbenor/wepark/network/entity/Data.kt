package com.garbenor.wepark.network.entity

import java.io.Serializable

/**
 * Every field has a default, so a missing key in the response yields 0, empty or null instead of
 * failing.
 */
data class Data (

    val id: Int = 0,
    val intro: Any? = null,
    val money: Double = 0.0,
    val name: String = "",
    val num: Int? = null,
    val time: List<String> = emptyList(),
    val type: Int = 0,
    val courseType: Int = 0,
    val isType: Int = 0,
    // Filled by CourseFragment before the row is handed to UndistributedAppointmentActivity.
    var studentName: String = "",
    var studentId: String = ""

) : Serializable
