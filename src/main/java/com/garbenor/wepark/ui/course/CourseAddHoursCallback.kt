/*
 * Takes the value picked in the hours dialog, sends it as a number to the add-hours request, then
 * closes that dialog.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.utils.interfaces.StringCallback

class CourseAddHoursCallback(val subscriber: CourseWeeksHoursSubscriber) : StringCallback {
    override fun onResult(rst: String) {
        // toLong throws if rst is not a whole number, and in that case the request is never sent.
        HttpManager.weeksOfAddHours(rst.toLong())
                .defaultScheduler()
                .subscribe(CourseAddHoursSubscriber(subscriber.action.fragment, true, this))
        subscriber.action.fragment.dialogc.dismiss()
    }
}
