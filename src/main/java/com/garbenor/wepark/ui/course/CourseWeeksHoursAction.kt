/*
 * When invoked, requests the count of weekly hours still to assign and passes it to
 * CourseWeeksHoursSubscriber, which keeps this action to reach the fragment.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.network.HttpManager

class CourseWeeksHoursAction(val fragment: CourseFragment) : () -> Unit {
    override fun invoke() {
        HttpManager.weeksOfGetHours()
                .defaultScheduler()
                .subscribe(CourseWeeksHoursSubscriber(fragment, true, this))

    }
}
