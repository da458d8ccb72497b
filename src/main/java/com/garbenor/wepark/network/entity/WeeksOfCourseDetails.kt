/*
 * Every field defaults to empty or zero, so no arguments are needed; data may also be null.
 */
package com.garbenor.wepark.network.entity

data class WeeksOfCourseDetails(
        val `data`: List<Data>? = listOf(),
        val distance: Double = 0.0,
        val lat: String = "",
        val lon: String = "",
        val name: String = ""
)
