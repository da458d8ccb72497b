package com.garbenor.wepark.network.entity

/**
 * A named choice from the server (province, city, store, type); code is the province or city code.
 */
data class CommonData(
    val id: Int = 0,
    val name: String = "",
    val code: String = ""
)
