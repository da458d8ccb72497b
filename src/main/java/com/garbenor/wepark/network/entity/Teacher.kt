/*
 * Carries one teacher's profile and like counts as an immutable data class.
 */
package com.garbenor.wepark.network.entity

/**
 * Every field defaults to an empty string or zero, so Teacher() builds a blank profile.
 */
data class Teacher(
        val teacherAvatar: String = "",
        val graduatedSchool: String = "",
        val highestEducation: String = "",
        val id: Int = 0,
        val teacherId: Int = 0,
        val introduction: String = "",
        val isLike: Int = 0,
        val likeNum: Int = 0,
        val teacherName: String = ""
)
