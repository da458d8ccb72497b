/*
 * An item action taking a view and a position that does nothing when invoked.
 */
package com.garbenor.wepark.ui.course

import android.view.View

object CourseNoopViewAction : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
    }

}
