/*
 * Holds one session's validity period, total, deducted and remaining counts, and id, all as
 * strings.
 */
package com.garbenor.wepark.network.entity

data class Session(
        val periodOfValidity: String,
        val sessionName: String,
        val totalNums: String,
        val deductedNums: String,
        val remainingNums: String,
        val sessionid: String
)
