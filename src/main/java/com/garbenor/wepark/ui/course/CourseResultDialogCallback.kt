/*
 * When the leave dialog is confirmed, sends the reverse request for the chosen schedule entry and
 * the current student. Cancelling does nothing.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.toTime
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager

class CourseResultDialogCallback(private val outer: CourseResultCallback, private val pos: Int, private val rst: String) : TipDialog.OnClickCallback {
    override fun onOk() {
        // The time is currentDate formatted as "yyyy-MM-dd " plus the first five characters of the
        // entry's first time. For example, "09:30:00" adds "09:30". A null student is sent as an
        // empty string.
        HttpManager.reverse(CourseFragment.currentDate.toTime("yyyy-MM-dd ") + outer.fragment.scheduleList[pos].time.first().substring(0, 5), outer.fragment.currentStudent
            ?: "", rst)
                .defaultScheduler()
                .subscribe(CourseReverseSubscriber(outer.fragment, true, this))

    }

    override fun onCancel() {
    }
}
