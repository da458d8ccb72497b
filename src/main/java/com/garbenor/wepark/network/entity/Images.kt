/*
 * Groups four strings into one immutable value with generated equality and copy.
 */
package com.garbenor.wepark.network.entity

data class Images(
    val myConpons: String,
    val onlineShop: String,
    val todayFree: String,
    val weeksBenefit: String
)
