/*
 * Holds one venue or booking record as received from the network, with a status label derived from
 * its status code. Java serialization can write out the whole object.
 */
package com.garbenor.wepark.network.entity

import java.io.Serializable

/**
 * Every parameter without a default must be passed; the trailing ones default to null. The status,
 * cashPrice and playPaiCoin fields are var and can change after construction.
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
    val introduce: String?,
    // Read by PlaceDetailActivity from the site detail; "Y"/"N" flags, "HH:mm" start, prices as
    // sent, xlatlng as "a;b;...;" half-court names.
    val title: String? = null,
    val placeInfo: String? = null,
    val place_sub_type: String? = null,
    val cashPriceYuan: Double? = null,
    val playPaiCoinYuan: Int? = null,
    val halfEnable: String? = null,
    val nextEnable: String? = null,
    val nextTimestart: String? = null,
    val nextOne: String? = null,
    val nextTwo: String? = null,
    val nextThree: String? = null,
    val xlatlng: String? = null
) : Serializable{
    /**
     * Recomputed on each read, so it follows later changes to status. Codes 0 to 5 mean awaiting
     * payment, awaiting verification, verified, completed, expired and cancelled; null or any
     * other code gives an empty string.
     */
    val stateStr get() = when (status) {
        0 -> "待支付"
        1 -> "待核销"
        2 -> "已核销"
        3 -> "已完成"
        4 -> "已过期"
        5 -> "已取消"
        else -> ""
    }
}
