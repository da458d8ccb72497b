/*
 * Immutable value holder for home data; every field is non-null except storeId, which may be null.
 */
package com.garbenor.wepark.network.entity

data class HomeData(
    val isVip: Int,
    val lat: String,
    val lon: String,
    val name: String,
    val phone: String,
    val province: String,
    val provinceCode: String,
    val city: String,
    val cityCode: String,
    val storeId: String?

)
