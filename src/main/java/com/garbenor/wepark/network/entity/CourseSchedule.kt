/*
 * Groups one store's schedules; courses is a mutable ArrayList even though it is a val.
 */
package com.garbenor.wepark.network.entity

data class CourseSchedule(
        val areaName: String,
        val courses: ArrayList<Schedule>,
        val siteDistance: String,
        val storeId: Int
)
