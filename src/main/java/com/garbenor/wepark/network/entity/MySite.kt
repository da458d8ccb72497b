/*
 * Holds site data with shop name, address, type and untyped ids.
 */
package com.garbenor.wepark.network.entity

data class MySite(
    val `data`: MySiteData,
    val shopName: String,
    val shopAddress: String,
    val siteType: String,
    val name: String,
    val ids: List<Any>
)
