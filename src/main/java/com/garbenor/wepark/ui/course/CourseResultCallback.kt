/*
 * Dispatches schedule-entry actions by type. Type 1 asks for leave confirmation in a TipDialog
 * whose OK is handled by CourseResultDialogCallback. Type 2 opens ExperienceCourseActivity for
 * that entry and the current student.
 */
package com.garbenor.wepark.ui.course

import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.utils.interfaces.StringCallback2
import org.jetbrains.anko.support.v4.startActivity
import androidx.core.os.bundleOf

class CourseResultCallback(val fragment: CourseFragment) : StringCallback2 {
    override fun onResult(rst: String, type: Int, pos: Int) {
        // Entries whose isType is 3 ignore every action.
        if (fragment.scheduleList[pos].isType == 3) return
        // Any type other than 1 or 2 does nothing.
        when (type) {
            1 -> {
                val dialog = TipDialog()
                dialog.arguments = bundleOf("msg" to "确认请假？")

                // pos and rst are carried into the dialog callback, so the request it sends
                // targets this entry.
                dialog.setCallback(CourseResultDialogCallback(this, pos, rst))
                dialog.showAllowingStateLoss(fragment.childFragmentManager, "sure")
            }
            2 -> {
                fragment.startActivity<ExperienceCourseActivity>("id" to fragment.scheduleList[pos].id, "stuId" to fragment.currentStudent)
            }
        }
    }
}
