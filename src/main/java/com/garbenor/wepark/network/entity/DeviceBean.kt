/*
 * Pairs a device address with its name, both non-null strings.
 */
package com.garbenor.wepark.network.entity

data class DeviceBean(
    val address:String,
    val name: String
)
