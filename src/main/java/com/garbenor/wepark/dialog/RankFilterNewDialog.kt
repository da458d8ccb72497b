/*
 * Bottom ranking filter with two linked wheels. The first picks quarterly, yearly or overall
 * ranking, and each change rebuilds the second wheel's periods through setData2. Confirm hands the
 * chosen period string to the callback registered with setCallback, then dismisses.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garbenor.wepark.R
import java.util.Calendar
import kotlinx.android.synthetic.main.dialog_rank_filter_new.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class RankFilterNewDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_rank_filter_new, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog object is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog is created, so full width, wrap height and bottom
        // gravity are applied here.
        dialog?.window?.setLayout(matchParent, wrapContent)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wv_1.setItems(arrayListOf("季度排名", "年度排名", "总排名"))
        // Starts on the overall ranking, so the second wheel first holds just one empty entry.
        wv_1.setSeletion(2)

        setData2()
        wv_1.setOnWheelViewListener { _, _ ->
            setData2()
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_action.setOnClickListener {
            // Overall ranking returns the literal label, because the second wheel then holds only
            // an empty string.
            callback?.onOk(if (wv_1.seletedIndex == 2) "总排名" else wv_2.seletedItem)
            dismiss()
        }
    }

    /**
     * Periods span the current year and the five before it, and the last, most recent entry is
     * selected. Calendar.MONTH is zero-based, so month / 3 + 1 is the current quarter: May is 4,
     * which gives quarter 2. Quarterly mode therefore lists 20 full-year quarters plus 2, ending
     * with Y年2季度.
     */
    private fun setData2() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val month = Calendar.getInstance().get(Calendar.MONTH)
        val data = arrayListOf<String>()
        if (wv_1.seletedIndex == 0) {
            //季度排名
            for (i in year - 5..year) {
                for (j in 1..if (i == year) month / 3 + 1 else 4) {
                    data.add("$i" + "年$j" + "季度")
                }
            }
        } else if (wv_1.seletedIndex == 1) {
            //年度排名 不需要季度
            for (i in year - 5..year) {
                data.add("$i" + "年")
            }
        } else {
            //总排名 不需要第二个
            data.add("")
        }
        wv_2.setItems(data)
        wv_2.setSeletion(data.lastIndex)
    }

    interface Callback {
        fun onOk(date: String)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
