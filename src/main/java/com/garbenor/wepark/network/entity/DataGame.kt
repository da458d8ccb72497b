/*
 * Pairs a space id with its space name, both defaulted.
 */
package com.garbenor.wepark.network.entity

data class DataGame(val space_id: Int = 0, val space_name: String = "")
