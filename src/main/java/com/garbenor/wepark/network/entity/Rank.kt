/*
 * Holds one named ranking entry with city and national ranks, win and lose text, and a win rate.
 */
package com.garbenor.wepark.network.entity

data class Rank(
    val cityName: String,
    val cityRank: Int,
    val lose: String,
    val name: String,
    val nationalRank: Int,
    val win: String,
    val winRate: Double
)
