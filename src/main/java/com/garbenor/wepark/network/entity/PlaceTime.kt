/*
 * Pairs a time label with a changeable selectable flag held as an Int.
 */
package com.garbenor.wepark.network.entity

data class PlaceTime(var selectable: Int,val time: String)
