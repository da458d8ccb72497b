/*
 * Serves a fixed list of WeekFragment pages to a pager by index, with visibility signalled through
 * setUserVisibleHint under BEHAVIOR_SET_USER_VISIBLE_HINT.
 */
package com.garbenor.wepark.ui.course.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garbenor.wepark.ui.course.WeekFragment

class WeekViewPagerAdapter(fragmentManager:FragmentManager,val frags:ArrayList<WeekFragment>):FragmentPagerAdapter(fragmentManager,BEHAVIOR_SET_USER_VISIBLE_HINT){

    override fun getCount(): Int {
        return frags.size
    }

    override fun getItem(position: Int): WeekFragment {
        return frags[position]
    }
}
