package com.garbenor.wepark.network.entity

/**
 * 微信登录
 */
data class WxLoginBean(
    val isBind: String,
    val token: String
)
