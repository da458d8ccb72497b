/*
 * Serializable course entry; defaulted fields also give a no-argument constructor.
 */
package com.garbenor.wepark.network.entity

import java.io.Serializable

data class MyCourseList(
    val courseNum: Int = 0,
    val id: Long = 0,
    val name: String = ""
):Serializable
