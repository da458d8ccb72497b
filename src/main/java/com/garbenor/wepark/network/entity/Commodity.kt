package com.garbenor.wepark.network.entity

/**
 * A goods item shown on the mine and welfare pages.
 */
data class Commodity(
    val commodityImg: String = "",
    val commodityName: String = "",
    val priceStr: String = "",
    val goodsType: Int = 0,
    val commodityId: String = ""
)
