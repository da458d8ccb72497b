/*
 * Plain ticket holder; startTime and effectiveTime may be null.
 */
package com.garbenor.wepark.network.entity

data class Ticket(
    val count: Int,
    val name: String,
    val startTime:String?,
    val effectiveTime:String?,
    val time:Int
)
