package com.garbenor.wepark.utils.pay

/**
 * A server-made payment order: the WeChat Pay request fields, the Alipay order string, and the
 * booking id of a venue order.
 */
data class PayInfo(
    val appid: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val packageString: String = "",
    val sign: String = "",
    val orderInfo: String = "",
    val siteBooking: String? = null
)
