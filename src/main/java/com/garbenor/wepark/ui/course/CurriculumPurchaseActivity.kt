package com.garbenor.wepark.ui.course

import android.app.Activity
import android.os.Bundle
import org.jetbrains.anko.startActivity

/**
 * Buying more course hours for the student in "id". CourseActivity already sells courses
 * (course list -> CourseDetailActivity -> JoinCourseActivity, where the student is chosen), so
 * this opens it and closes; it shows nothing itself.
 */
class CurriculumPurchaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "id" extra is not passed on. The student is chosen again in JoinCourseActivity.
        startActivity<CourseActivity>()
        finish()
    }
}
