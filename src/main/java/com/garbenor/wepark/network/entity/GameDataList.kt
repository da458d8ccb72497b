/*
 * Groups DataGame entries with code, message and nextUrl; every field has a default.
 */
package com.garbenor.wepark.network.entity

data class GameDataList(
    val code: Int = 0,
    val `data`: List<DataGame> = listOf(),
    val message: String = "",
    val nextUrl: String = ""
)
