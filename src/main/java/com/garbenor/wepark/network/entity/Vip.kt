/*
 * Keeps couponJson and ticketJson strings beside the Coupon and Ticket lists; the class never
 * converts between them.
 */
package com.garbenor.wepark.network.entity

data class Vip(
    val couponJson: String,
    val couponList: List<Coupon>,  //解析出来的优惠券的集合
    val id: Int,
    val insertTime: Long,
    val price: Double,
    val status: Int,
    val ticketJson: String,
    val ticketList: List<Ticket>,  //解析出来的票券的集合
    val time: Int,
    val timeType: Int,
    val vipName: String
)
