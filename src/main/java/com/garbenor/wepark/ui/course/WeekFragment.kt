/*
 * Shows a seven-column grid of the seven days starting at the startTime argument and passes a
 * tapped day up to the parent CourseFragment. The dates are built only when the fragment is first
 * shown, and taps on days before today are ignored.
 */
package com.garbenor.wepark.ui.course

import android.util.Log
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.course.adapter.WeekAdapter

class WeekFragment:BaseFragment() {

    companion object {
        fun newInstance(l: Long): WeekFragment {
            return WeekFragment().apply {
                arguments = bundleOf("startTime" to l)
            }
        }
    }

    /**
     * Falls back to 0 when the argument is absent.
     */
    val startTime by lazy {
        arguments?.getLong("startTime",0) ?: 0L
    }

    override fun contentViewId(): Int {
        return R.layout.fragment_week
    }

    val list = arrayListOf<Long>()
    private val adapter = WeekAdapter(list)

    override fun onFirstVisibleToUser() {
        Log.e("GWXLog","本周第一天"+ toTime(startTime,"yyyy-MM-dd"))
        // Seven columns put the whole week on one row.
        requireView().findViewById<RecyclerView>(R.id.rv_week).layoutManager = GridLayoutManager(requireContext(),7)
        requireView().findViewById<RecyclerView>(R.id.rv_week).adapter = adapter
        // Days are fixed 86,400,000 ms steps, so startTime plus 0 through 6 steps gives seven
        // timestamps, each at the same time of day as startTime.
        list.addAll((0 until 7).map { startTime + it*1000L*24*60*60 })
        adapter.notifyDataSetChanged()

        // Both times are formatted to midnight strings and parsed back, so only dates are
        // compared; today and later days pass, earlier days do nothing. The cast requires the
        // parent to be a CourseFragment.
        adapter.setOnItemClickListener { _, position ->
            if (parserTime(toTime(list[position],"yyyy-MM-dd 00:00:00")) >= parserTime(toTime(System.currentTimeMillis(),"yyyy-MM-dd 00:00:00"))){
                (parentFragment as CourseFragment).notifyWeekCheckChanged(list[position])
            }

        }
    }

    /**
     * Rebinds the existing rows without changing the dates.
     */
    fun refreshAdapter(){
        adapter.notifyDataSetChanged()
    }

}
