/*
 * Takes the calendar dialog's pick as a numeric date string, stores it on the place screen, then
 * refreshes week and date views.
 */
package com.garbenor.wepark.ui.home

import com.garbenor.wepark.utils.interfaces.StringCallback

class CalendarDateCallback(val action: CalendarDialogAction) : StringCallback {
    override fun onResult(rst: String) {
        action.placeActivity.currentDate = rst.toLong()
        action.placeActivity.refreshWeek()
        action.placeActivity.refreshDate()
    }
}
