/*
 * Holds bmi, bodyStatus, height and weight as strings, plus a list of urls.
 */
package com.garbenor.wepark.network.entity

data class Report(
    val bmi: String,
    val bodyStatus: String,
    val height: String,
    val urls: List<String>,
    val weight: String
)
