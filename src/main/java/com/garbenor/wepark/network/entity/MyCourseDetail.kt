/*
 * Holds a student's course totals as strings, with per-record details and session names.
 */
package com.garbenor.wepark.network.entity

data class MyCourseDetail(
    val deductedNums: String,
    val deductionClassHours: String,
    val details: List<CourseRecord>,
    val remainingNums: String,
    val sessionNames: List<Session>,
    val stuId: Int,
    val stuImage: String,
    val stuName: String,
    val totalNums: String
)
