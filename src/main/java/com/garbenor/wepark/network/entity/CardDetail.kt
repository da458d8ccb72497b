/*
 * Immutable holder for one card's detail fields. Every property is non-nullable and has no
 * default, so a caller must supply all of them when constructing it.
 */
package com.garbenor.wepark.network.entity

/**
 * Sale price is a Double, while the time, week, store and use fields stay plain strings that
 * nothing here parses or checks.
 */
data class CardDetail(
    val agreementSettings: List<AgreementSetting>,
    val banner: String,
    val buyCount: Int,
    val buyCover: String,
    val buyRemark: String,
    val endTime: String,
    val flag: Int,
    val grantCount: Int,
    val huiMinName: String,
    val huiMinType: Int,
    val id: String,
    val introduce: String,
    val isBuy: Int,
    val limitCount: Int,
    val operatorId: Int,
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
