/*
 * Holds an exam result: analysis list, exceedPercent, ranking, points, total score and time,
 * writable with Java serialization.
 */
package com.garbenor.wepark.network.entity

import java.io.Serializable

data class ExamResult(
    val analysisList: List<Analysis> = listOf(),
    val exceedPercent: Double = 0.0,
    val ranking: String = "",
    val points: Int = 0,
    val testTotalScore: Int = 0,
    val time: Long = 0
) : Serializable
