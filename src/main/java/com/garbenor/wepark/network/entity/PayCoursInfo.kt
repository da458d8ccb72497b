package com.garbenor.wepark.network.entity

/**
 * Only num has no default, so it must always be passed, even as null.
 */
data class PayCoursInfo(
    val day: List<String> = listOf(), // 每周几
    val id: Int = 0, // 课程表id
    val name: String = "", // 课程名称
    val num: Int?, // 课程数量
    val time: List<String> = listOf(), // 课程时间
    val week: String = "" // 星期
)
