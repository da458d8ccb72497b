/*
 * Holds one ranking row: avatar, name, rank, points, sessions and win rate.
 */
package com.garbenor.wepark.network.entity

data class WorldRank(
    val avatar: String,
    val name: String,
    val oneself: Int,
    val totalSession: Int,
    val rank: Int,
    val integral: Int,
    val winRate: Double
)
