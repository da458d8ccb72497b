/*
 * Holds a time span whose start and end are kept as strings.
 */
package com.garbenor.wepark.network.entity

data class DurationDate(val start_time:String,val end_time:String)
