/*
 * Plain record for a subject, with defaults of 0 and empty strings so no field is null.
 */
package com.garbenor.wepark.network.entity

data class Subject(
    val id: Int = 0,
    val insertTime: String = "",
    val name: String = ""
)
