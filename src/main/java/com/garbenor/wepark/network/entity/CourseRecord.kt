/*
 * Immutable purchase record whose amount, time and type are all strings.
 */
package com.garbenor.wepark.network.entity

data class CourseRecord(
        val purchaseAmount: String,
        val purchaseTime: String,
        val purchaseType: String
)
