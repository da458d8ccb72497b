/*
 * Immutable record of one game's data; video and intro are the only nullable fields.
 */
package com.garbenor.wepark.network.entity

data class GameBean(
    val cash: Double,
    val gameId: Int,
    val id: Int,
    val img: String,
    val integral: Int,
    val gameType: Int,
    val name: String,
    val video: String?,
    val intro: String?,
    val otherId: Int,
    val playCoin: Double
)
