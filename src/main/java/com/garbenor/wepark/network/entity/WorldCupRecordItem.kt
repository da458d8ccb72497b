/*
 * Holds one match's scores, result code, award and start-time text.
 */
package com.garbenor.wepark.network.entity

data class WorldCupRecordItem(
    val award: Int,
    val matchResult: Int,
    val name: String,
    val opponentScore: Int,
    val ourScore: Int,
    val startTime: String
)
