/*
 * Pairs a Long time with a mutable LiveSchedule list, which is empty unless one is passed in.
 */
package com.garbenor.wepark.network.entity

data class WeekItem constructor(
    val time: Long,
    val schedule: ArrayList<LiveSchedule> = arrayListOf()
)
