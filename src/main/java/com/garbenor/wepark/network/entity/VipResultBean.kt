/*
 * Groups a Coupon list and a Ticket list; neither may be null.
 */
package com.garbenor.wepark.network.entity

data class VipResultBean(
    val couponVipRespList: List<Coupon>,
    val ticketVipRespList: List<Ticket>
)
