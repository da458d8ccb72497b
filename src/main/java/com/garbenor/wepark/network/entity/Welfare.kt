/*
 * Course package record with prices held as strings; only discountPrice, donateHours and
 * storeDistance may be null.
 */
package com.garbenor.wepark.network.entity

data class Welfare(
    val courseHours: Int,
    val coursePackageDiscountId: String,
    val coursePackageName: String,
    val dataTime: String,
    val date: String,
    val discountPrice: String?,
    val donateHours: Int?,
    val image: String,
    val originalPrice: String,
    val status: Int,
    val storeDistance: String?
)
