/*
 * On a click, shows the loading dialog and queries the course currently checked in the adapter,
 * using the app's stored location, and passes the result to CourseJoinSubscriber.
 */
package com.garbenor.wepark.ui.course

import android.view.View
import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager

class CourseJoinClickListener(val fragment: CourseFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.showDialog()
        HttpManager.queryCourseInfo(fragment.course[fragment.myCourseAdapter.checked].courseId, WeparkApplication.lat, WeparkApplication.lon)
                .defaultScheduler()
                .subscribe(CourseJoinSubscriber(fragment, true, this))
    }
}
