/*
 * Every property has a default of zero or an empty string, so a no-argument constructor exists.
 */
package com.garbenor.wepark.network.entity

data class Certification(
    val id: Int = 0,
    val imgUrl: String = "",
    val insertTime: String = "",
    val name: String = "",
    val number: String = "",
    val roleType: Int = 0,
    val userId: Int = 0
)
