package com.garbenor.wepark.network.entity

import java.io.Serializable

/**
 * Implementing Serializable means any field added here must also be serializable.
 */
data class Place(
    val insertTime: Long?,
    val distance: Double?,
    val id: String,
    val name: String,
    val price: String,
    val siteTypeName: String,
    var cashPrice: Double?,
    val payMoney: Double?,
    var playPaiCoin: Int?,
    var status: Int?,
    val storePhone: String?,
    val typeName: String?,
    val storeAddress: String,
    val storeCoverDrawing: String?,
    val storeLat: String,
    val storeLon: String,
    val storeName: String,
    val times: String,
    val appointment: String?,
    val imgs: String,
    val nextName: List<String>,
    val payType: Int,
    val ishalf: Int,
    val halfName: List<String>,
    val cashPriceOne: Double?,
    val playPaiCoinOne: Int?,
    val introduce: String?
) : Serializable{
    /**
     * Maps status codes 0–5 to order-state labels, from awaiting payment to cancelled. A null or
     * unrecognised status gives an empty string. Because status is a var, the label follows later
     * changes.
     */
    fun getStateStr() = when (status) {
        0 -> "待支付"
        1 -> "待核销"
        2 -> "已核销"
        3 -> "已完成"
        4 -> "已过期"
        5 -> "已取消"
        else -> ""
    }
}
