/*
 * Pairs a numeric game type with a list of string ids.
 */
package com.garbenor.wepark.network.entity

data class StartGameBean(
    val gameType: Int,
    val ids: List<String>
)
