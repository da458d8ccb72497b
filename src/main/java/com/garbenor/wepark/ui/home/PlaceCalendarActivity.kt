package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_place_calendar.*
import java.util.Calendar

/**
 * Picks a booking day between the "minDate" and "maxDate" extras (epoch ms), starting at
 * "currentDate". The tapped day is returned as RESULT_OK with "date" (epoch ms, start of the day).
 */
class PlaceCalendarActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_place_calendar

    override fun initView() {
        setTitle("选择日期")
        val min = intent.getLongExtra("minDate", System.currentTimeMillis())
        // A range that ends before it starts is widened to that one day.
        val max = maxOf(min, intent.getLongExtra("maxDate", min))
        calendar_view.minDate = min
        calendar_view.maxDate = max
        calendar_view.date = intent.getLongExtra("currentDate", min).coerceIn(min, max)
    }

    override fun initClick() {
        calendar_view.setOnDateChangeListener { _, year, month, dayOfMonth ->
            val day = Calendar.getInstance().apply {
                clear()
                set(year, month, dayOfMonth)
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("date", day.timeInMillis))
            finish()
        }
    }
}
