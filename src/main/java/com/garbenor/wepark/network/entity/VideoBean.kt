/*
 * Immutable video record where only courseVideo and introductionDrawing may be null.
 */
package com.garbenor.wepark.network.entity

data class VideoBean(
    val cover: String,
    val id: String,
    val integral: Int,
    val introduce: String,
    val courseVideo: String?,
    val name: String,
    val introductionDrawing: String?,
    val study: Int
)
