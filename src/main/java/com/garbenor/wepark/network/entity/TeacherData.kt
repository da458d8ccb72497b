/*
 * Pairs a teacher's course list with that teacher's profile, both defaulting to empty values.
 */
package com.garbenor.wepark.network.entity

data class TeacherData(
        val teacherCourseList: List<Course> = listOf(),
        val teacherVo: Teacher = Teacher()
)
