/*
 * Groups a mutable ArrayList of VideoBean under one id and name.
 */
package com.garbenor.wepark.network.entity

data class VideoTypeBean(
    val id: String,
    val list: ArrayList<VideoBean>,
    val name: String
)
