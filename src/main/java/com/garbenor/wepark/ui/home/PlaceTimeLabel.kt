/*
 * Builds a time slot's label by joining the fixed date and the slot's time with a space, so "Mon"
 * and "09:00" give "Mon 09:00".
 */
package com.garbenor.wepark.ui.home

import com.garbenor.wepark.network.entity.PlaceTime

class PlaceTimeLabel(private val date:String) : (PlaceTime) -> String {
    override fun invoke(placeTime: PlaceTime): String {
        return date+" "+placeTime.time
    }
}
