package com.garbenor.wepark.network.entity

import java.io.Serializable

/**
 * All fields are String or Int, so Java serialization of this class needs no extra setup.
 */
data class MyCourse(
    val id: String,
    val courseId: String,
    val courseName: String,
    val deductedNums: Int,
    val periodOfValidity: String,
    val remainingNums: Int,
    val isAble: Int,//0不可用，1可用
    val courseType: Int,//0课时  1无限
    val totalNums: Int,
    // A number (Long or Double as parsed); CourseFragment reads it as milliseconds.
    val purchaseTime: Any? = null
) : Serializable
