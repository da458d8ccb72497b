/*
 * Holds one live-video schedule entry, covering its course, teacher, video, day, time and state.
 * Every field has a default, so it can be built with no arguments; videoUrl may also be null.
 */
package com.garbenor.wepark.network.entity

data class LiveSchedule(
        val courseId: Int = 0,
        val courseName: String = "",
        val courseType: Int = 0,
        val id: Int = 0,
        val liveVideoID: Int = 0,
        val indexNum: Int = 0,
        val scheduleDay: String = "",
        val scheduleId: Int = 0,
        val minimumNumber: Int = 0,
        val scheduleState: Int = 0,
        val scheduleTime: String = "",
        val schoolHour: Int = 0,
        val teacherAvatar: String = "",
        val teacherId: Int = 0,
        val teacherName: String = "",
        val videoName: String = "",
        val subjectName: String = "",
        val videoUrl: String? = ""
)
