/*
 * Immutable course summary holding the name, cover image, start time, original price and applicant
 * count.
 */
package com.garbenor.wepark.network.entity

data class CourseVo(
        val applicantsNumber: Int,
        val classHours: List<Int>,
        val classStartTime: String,
        val courseId: String,
        val coverDrawing: String,
        val name: String,
        val originalPrice: String
)
