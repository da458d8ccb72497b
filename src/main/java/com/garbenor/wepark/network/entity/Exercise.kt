/*
 * Holds one course-package video entry: its identifiers, name, cover image and video URL.
 */
package com.garbenor.wepark.network.entity

data class Exercise(
    val coursePackageId: String,

    val videoId: String,

    val scId: String,

    val videoCoverImgUrl: String,

    val videoName: String,

    val videoUrl: String
)
