/*
 * Immutable record pairing a game name with a score and a time string.
 */
package com.garbenor.wepark.network.entity

data class GameRecordBean(
    val game_name: String,
    val score: Int,
    val time: String
)
