/*
 * Shows a bottom sheet with a year wheel and a month wheel, and returns the chosen pair as one
 * string through a StringCallback. The year wheel is filled once when the view is created. The
 * month wheel is rebuilt from the year wheel's current index, both at start and each time the year
 * wheel changes, so months after the present one are offered only for the current year. The
 * callback must be set through setCallback before the confirm button is tapped, or the choice is
 * dropped.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.view.WheelView
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback
import java.util.Calendar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseMonthDialog : DialogFragment() {
    private var callback: StringCallback? = null

    /**
     * These lists back the wheels, and their indexes line up with wheel positions; setMonth relies
     * on this to tell when the current year is selected.
     */
    private val years = arrayListOf<Int>()
    private val months = arrayListOf<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_month, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, for the frameless look to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //配置window窗体
        dialog?.window?.setLayout(matchParent, wrapContent)//设置窗体大小
        dialog?.window?.setGravity(Gravity.BOTTOM)//设置窗体重力
        dialog?.setCanceledOnTouchOutside(true)//点击外部空白处关闭dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setYear()
        setMonth(true)
        requireView().findViewById<WheelView>(R.id.wv_1).setOnWheelViewListener { selectedIndex, item ->
            setMonth(false)
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The result is the two labels joined, such as the year label followed directly by
            // 03月.
            callback?.onResult(requireView().findViewById<WheelView>(R.id.wv_1).seletedItem + requireView().findViewById<WheelView>(
                R.id.wv_2
            ).seletedItem)
            dismiss()
        }
    }

    private fun setYear() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Four years ending with the current one, oldest first, so the last index is the current
        // year, which is selected by default.
        years.addAll(currentYear - 3..currentYear)
        requireView().findViewById<WheelView>(R.id.wv_1).items =
            years.map { "${it}年" }
        requireView().findViewById<WheelView>(R.id.wv_1).seletion = years.lastIndex
    }

    private fun setMonth(isFirst: Boolean) {
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12.
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
        // the current year only offers months up to the present one
        val max =
            if (requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex != years.lastIndex) 12 else currentMonth
        months.clear()
        months.addAll(1..max)
        requireView().findViewById<WheelView>(R.id.wv_2).items =
            months.map { String.format("%02d月", it) }
        requireView().findViewById<WheelView>(R.id.wv_2).seletion = 0
    }

    fun setCallback(callback: StringCallback) {
        this.callback = callback
    }
}
