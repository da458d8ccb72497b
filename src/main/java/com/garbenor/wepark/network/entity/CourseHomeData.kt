/*
 * Immutable value holder pairing one student's profile and body measurements with lists of courses
 * and exercise videos.
 */
package com.garbenor.wepark.network.entity

/**
 * bmi, height and weight are strings, not numbers, and imgs is typed Any, so reading it needs a
 * type check.
 */
data class CourseHomeData(
        val bmi: String,
        val bodyStatus: String,
        val courseList: List<MyCourse>,
        val exerciseVideoList: List<Exercise>,
        val height: String,
        val imgs: Any,
        val isThere: Int,
        val stuAge: Int,
        val stuId: String,
        val stuImg: String,
        val stuName: String,
        val stuSex: Int,
        val weight: String
)
