/*
 * Immutable VIP page data: profile fields, an Int isVip, an end time and a list of Vip entries.
 */
package com.garbenor.wepark.network.entity

data class VipPageBean(
    val headImg: String,
    val isVip: Int,
    val name: String,
    val vipEndTime: String,
    val vipList: List<Vip>
)
