// Stand-in for CalendarView's day value (com.haibin.calendarview.Calendar), written from the app's callers.
package com.haibin.calendarview

import java.io.Serializable

/** One day; month runs from 1 to 12. */
class Calendar(var year: Int = 0, var month: Int = 0, var day: Int = 0) : Serializable, Comparable<Calendar> {

    /** Local midnight of this day. */
    val timeInMillis: Long
        get() = java.util.Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day)
        }.timeInMillis

    override fun compareTo(other: Calendar): Int =
        compareValuesBy(this, other, { it.year }, { it.month }, { it.day })

    override fun equals(other: Any?) = other is Calendar && compareTo(other) == 0

    override fun hashCode() = (year * 100 + month) * 100 + day

    override fun toString() = "$year-$month-$day"
}
