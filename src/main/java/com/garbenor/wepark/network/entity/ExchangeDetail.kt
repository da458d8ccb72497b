package com.garbenor.wepark.network.entity

/**
 * Detail of one exchanged item. Only pics and cardType are nullable; pics may be null, so callers
 * should treat null like an empty image list.
 */
data class ExchangeDetail(
    //支持的使用方式类型
    val belongs: String,
    //价值
    val cash: String,
    //有效课时
    val classHours: Int,
    //商品描述信息
    val contents: String,
    //商品有效期至时间
    val endTime: String,
    //兑换渠道
    val exchangeType: Int,
    //商品名称
    val goodName: String,
    //商品类别
    val goodType: Int,
    //消耗的积分
    val integral: Int,
    //兑换时间
    val orderTime: String,
    //兑换细节图片
    val pics: List<String>?,
    //商品有效期起始时间
    val startTime: String,
    //当前使用方式
    val useType: Int,
    //核销场馆
    val writeOffName: String,
    //核销时间
    val writeOffTime: String,
    val cardType: Int?
)
