/*
 * Immutable site record; price is a Double, all other fields are strings.
 */
package com.garbenor.wepark.network.entity

data class Venue(
    val price: Double,
    val siteId: String,
    val siteName: String,
    val siteTime: String,
    val siteType: String
)
