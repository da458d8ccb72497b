/*
 * Holds an optional card list with display fields; any property may be null.
 */
package com.garbenor.wepark.network.entity

data class CardHomeBean (
    val cardList: List<Card>?,
    val introduce: String?,
    val showType: Int?,
        )
