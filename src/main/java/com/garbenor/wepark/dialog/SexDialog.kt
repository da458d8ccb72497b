/*
 * Bottom-anchored dialog built on BaseDialogFragment that uses the dialog_sex layout. The first
 * two buttons each pass a fixed string to the callback and then dismiss, while the third only
 * dismisses.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.Button
import androidx.fragment.app.FragmentManager
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback

class SexDialog : BaseDialogFragment() {
    var callback: StringCallback? = null
    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setContentView(): Int {
        return R.layout.dialog_sex
    }

    override fun initView() {
        requireView().findViewById<Button>(R.id.button1).clickDelay {
            callback?.onResult("男")
            // dismissAllowingStateLoss avoids an exception when a tap lands after the state is
            // saved.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.button2).clickDelay {
            callback?.onResult("女")
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.button3).clickDelay {
            dismissAllowingStateLoss()
        }
    }

    companion object {
        /**
         * The callback is assigned before show() so button taps can reach it; the dialog is added
         * under the tag "sex".
         */
        fun show(fm: FragmentManager, callback: StringCallback) {
            val dialog = SexDialog()
            dialog.callback = callback
            dialog.show(fm, "sex")
        }
    }
}
