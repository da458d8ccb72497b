/*
 * Every property has a default, so Growth() yields a record with zero counts and an empty list.
 */
package com.garbenor.wepark.network.entity

data class Growth(
    val averageNum: Double = 0.0,
    val examNum: Int = 0,
    val examRecordList: List<ExamRecord> = listOf(),
    val registerMonth: String = ""
)
