package com.garbenor.wepark.network.entity

/**
 * 课后练习
 */
data class Practice(
    val coursePackageId: String,
    val videoId: String,
    val coverImage: String,
    val integral: String,
    val videoURL: String,
    val cover: String,
    val scId: String,
    val detailedDiagram: String,
    val packageName: String,
    val studyStatus: Int,
    val synopsis: String,
    val videoName: String
)
