/*
 * Pairs an amount with a wpGold value, both kept as strings.
 */
package com.garbenor.wepark.network.entity

data class RechargeItem(
    val amount: String,
    val wpGold: String
)
