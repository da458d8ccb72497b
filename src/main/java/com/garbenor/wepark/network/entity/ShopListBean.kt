package com.garbenor.wepark.network.entity

/**
 * One store list entry, with distance as a Double and every other field as a string.
 */
data class ShopListBean(
        val storeAddress: String,
        val storeDistance: Double,
        val storeId: String,
        val storeImg: String,
        val storeInfo: String,
        val storeName: String,
        val storePhone: String,
        val storeTime: String
)
