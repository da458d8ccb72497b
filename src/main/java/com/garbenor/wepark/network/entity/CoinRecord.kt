package com.garbenor.wepark.network.entity

/**
 * One line of a balance bill; consumeAmount carries its sign ("-" for money spent).
 */
data class CoinRecord(
    val consumeName: String = "",
    val consumeTime: String = "",
    val consumeAmount: String = ""
)
