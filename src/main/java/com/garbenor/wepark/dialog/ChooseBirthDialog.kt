/*
 * Shows a bottom sheet with three wheels for year, month and day, and passes the chosen date to
 * Callback as text. The wheels must be filled year first, then month, then day, because each later
 * wheel reads the earlier wheels' selections. A year change rebuilds months and days, and a month
 * change rebuilds days. Dates run from 1970 up to today, and the dialog opens on today.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.view.WheelView
import com.garbenor.wepark.R
import kotlinx.android.synthetic.main.dialog_birth_day.view.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.Calendar

class ChooseBirthDialog : DialogFragment() {
    /**
     * Stays null until setCallback is called; confirming then only closes the dialog.
     */
    private var callback: Callback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_birth_day, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog and its view are created, for it to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stretches the window to full width and pins it to the bottom, so the dialog sits like a
        // sheet.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only three of the layout's five wheels are used.
        view.wv_4.gone()
        view.wv_5.gone()
        setYear()
        // Passing true selects the last entries, so the current month and today's day are shown
        // first.
        setMonth(true)
        setDay(true)
        view.wv_1.setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }
        view.wv_2.setOnWheelViewListener { _, _ ->
            setDay()
        }
        view.tv_cancel.setOnClickListener {
            dismiss()
        }
        // The wheel labels carry year, month and day suffixes: the first two become dashes and the
        // last is dropped.
        view.tv_sure.setOnClickListener {
            // Result is formatted as yyyy-MM-dd
            callback?.onOk(
                view.wv_1.seletedItem.replace("年", "-") +
                        view.wv_2.seletedItem.replace("月", "-") +
                        view.wv_3.seletedItem.replace("日", "")
            )
            dismiss()
        }
    }

    private val years: ArrayList<Int> = ArrayList()
    private val months: ArrayList<Int> = ArrayList()
    private fun setYear() {
        val y = Calendar.getInstance().get(Calendar.YEAR)
        // Holds every year from 1970 through the current year, inclusive; setMonth and setDay map
        // wheel indexes back to it.
        years.addAll((1970..y))
        requireView().wv_1.setItems(years.map {
            "${it}年"
        })
        requireView().wv_1.setSeletion(years.lastIndex)
    }

    private fun setMonth(isFirst: Boolean = false) {
        val maxMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
        // Only the current year is limited to months so far: in March with 2020 selected there are
        // 12 months, but with the current year there are 3.
        val m = if (requireView().wv_1.seletedIndex != years.lastIndex) 12 else maxMonth
        months.clear()
        months.addAll((1..m))
        val data = months.map {
            String.format("%02d月", it)
        }
        requireView().wv_2.setItems(data)
        // After a year change the month resets to January.
        requireView().wv_2.setSeletion(if (isFirst) data.lastIndex else 0)
    }

    private fun setDay(isFirst: Boolean = false) {
        val calendar = Calendar.getInstance()
        // Sets the day to 1 before changing the month so a date like the 31st cannot roll into the
        // next month when February is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, years[requireView().wv_1.seletedIndex])
        // Reads the month from the label's first two characters, which depends on setMonth's
        // two-digit padding: "03月" gives 2, zero-based March.
        calendar.set(
            Calendar.MONTH,
            (requireView().wv_2.seletedItem as String).substring(0, 2).toInt() - 1
        )
        // For example, February 2020 gives 29.
        val actualMaximum = calendar.getActualMaximum(Calendar.DATE)
        val maxDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        // Days are capped at today when the current year and month are selected
        val d =
            if (requireView().wv_1.seletedIndex == years.lastIndex && requireView().wv_2.seletedIndex == months.lastIndex) maxDay else actualMaximum

        val data = (1..d).map {
            String.format("%02d日", it)
        }
        requireView().wv_3.setItems(data)
        requireView().wv_3.setSeletion(if (isFirst) data.lastIndex else 0)
    }


    interface Callback {
        fun onOk(s: String)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback

    }
}
