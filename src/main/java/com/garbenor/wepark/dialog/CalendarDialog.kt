/*
 * A bottom-anchored date picker that shows the caller's current date and lets the user tap a day
 * from today up to ten days ahead. A tapped day is passed to the callback as epoch milliseconds in
 * a string, and then the dialog closes. The header text follows the month the calendar shows.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback

class CalendarDialog : BaseDialogFragment() {

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setContentView(): Int {
        return R.layout.dialog_calendar
    }

    companion object {
        /**
         * current must hold at least three numeric parts joined by "-" (year, month, day);
         * initView parses it and throws otherwise.
         */
        fun show(fm: FragmentManager, current: String, callback: StringCallback) {
            val dialog = CalendarDialog()
            dialog.arguments = bundleOf("current" to current)
            // The callback is kept only in this field, not in the arguments bundle; onResult is
            // called through ?., so with no callback a tap just dismisses.
            dialog.callback = callback
            dialog.showAllowingStateLoss(fm, "calendar")
        }
    }

    var callback: StringCallback? = null

    override fun initView() {
        findView<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        findView<CalendarView>(R.id.calendar).setOnCalendarSelectListener(
                object : CalendarView.OnCalendarSelectListener {
                    override fun onCalendarOutOfRange(calendar: Calendar?) {
                    }

                    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                        // isClick filters out selections not made by tapping, such as ones caused
                        // by moving the calendar in code.
                        if (isClick) {
                            callback?.onResult(calendar.timeInMillis.toString())
                            dismissAllowingStateLoss()
                        }
                    }

                })
        findView<CalendarView>(R.id.calendar).setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                // Shows the year and month passed by the listener, followed by the 年 and 月
                // characters.
                findView<TextView>(R.id.tv_date).text = "${year}年${month}月"
            }
        })

        // selectable range: today up to 10 days ahead
        val instance = java.util.Calendar.getInstance()
        // 86400000 ms is one day, so 10 days is 864000000 ms; this still fits in an Int before it
        // is added to the Long time.
        instance.timeInMillis = System.currentTimeMillis() + (86400000 * 10)
        // java.util.Calendar months start at 0, so the end month gets +1 to match the 1-based
        // months used with curMonth.
        findView<CalendarView>(R.id.calendar).setRange(findView<CalendarView>(R.id.calendar).curYear
                , findView<CalendarView>(R.id.calendar).curMonth
                , findView<CalendarView>(R.id.calendar).curDay
                , instance[java.util.Calendar.YEAR], (instance[java.util.Calendar.MONTH] + 1),
                instance[java.util.Calendar.DAY_OF_MONTH])

        // An empty or missing value splits to a single "" part, and the toInt below then throws.
        val current = arguments?.getString("current") ?: ""
        // Each part is parsed on its own, so "05" reads as 5.
        findView<CalendarView>(R.id.calendar).scrollToCalendar(
                current.split("-")[0].toInt(),
                current.split("-")[1].toInt(),
                current.split("-")[2].toInt())
    }
}
