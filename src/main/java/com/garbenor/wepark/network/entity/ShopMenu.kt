/*
 * Holds one shop menu entry; only height and width can be reassigned after construction.
 */
package com.garbenor.wepark.network.entity

data class ShopMenu(
    val backgroundImage: String?,
    val isOpen: Int,
    val sort: Int,
    val pageId: Int,
    val typeId: Int,
    var height: Int,
    var width: Int,
    val type: String,
    val name: String,
    val turnId: String,
    val page: String
)
