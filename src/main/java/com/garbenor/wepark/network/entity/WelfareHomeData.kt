/*
 * Plain data holder grouping a Commodity list, an Images value and user fields such as name,
 * integral and coins.
 */
package com.garbenor.wepark.network.entity

data class WelfareHomeData(
    val commodities: List<Commodity>,
    val image: Images,
    val isMember: String,
    val userHeadImg: String,
    val userIntegral: Int,
    val userName: String,
    val vipEndTime: String,
    val wpCoin: Int,
    val referee: Int
)
