/*
 * Immutable record of one card's settings, with value equality and copy from the data class;
 * times, store and use lists are kept as raw strings.
 */
package com.garbenor.wepark.network.entity

/**
 * Fields typed Any accept any non-null value, so a reader must check its runtime type before use.
 */
data class HuiminCard(
    val agreementSettings: Any,
    val banner: String,
    val buyCount: Any,
    val buyCover: String,
    val buyRemark: String,
    val endTime: String,
    val flag: Any,
    val grantCount: Int,
    val huiMinName: String,
    val huiMinType: Int,
    val id: Int,
    val introduce: String,
    val isBuy: Any,
    val limitCount: Int,
    val operatorId: Any,
    val salesMoney: Double,
    val sort: String,
    val startTime: String,
    val status: Int,
    val storeIds: String,
    val unBuyCover: String,
    val unBuyRemark: String,
    val unUseTimes: String,
    val useIds: String,
    val useScope: Int,
    val useTimes: String,
    val useWeeks: String
)
