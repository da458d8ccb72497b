/*
 * Scan result data; space_id and sutu_id have no defaults, so they must be passed.
 */
package com.garbenor.wepark.network.entity

data class ScanResultBean(
    val scan_type: Int = 0,
    val id: String="",
    val space_id: Int,
    val sutu_id: Int
)
