/*
 * Holds a time span as Long start and end values.
 */
package com.garbenor.wepark.network.entity

data class Duration(val start_time:Long,val end_time:Long)
