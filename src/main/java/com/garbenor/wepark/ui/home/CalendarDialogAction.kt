/*
 * A callable action that opens the calendar dialog on the screen's current date as yyyy-MM-dd and
 * sends the pick to CalendarDateCallback.
 */
package com.garbenor.wepark.ui.home

import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.dialog.CalendarDialog

class CalendarDialogAction(val placeActivity: PlaceDetailActivity) : () -> Unit {
    override fun invoke() {
        CalendarDialog.show(placeActivity.supportFragmentManager, placeActivity.currentDate.toTime("yyyy-MM-dd"), CalendarDateCallback(this))
    }
}
