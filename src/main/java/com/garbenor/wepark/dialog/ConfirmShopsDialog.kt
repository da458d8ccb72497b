/*
 * Shows a centered dialog that names a shop and asks for confirmation. show puts the name in the
 * arguments bundle and the callback in a plain field. Cancel only dismisses, while the action
 * button sends an empty string to the callback and then dismisses, so the result carries no data
 * and only signals that the user confirmed.
 */
package com.garbenor.wepark.dialog

import android.view.Gravity
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.utils.interfaces.StringCallback

class ConfirmShopsDialog : BaseDialogFragment() {
    override fun setContentView(): Int {
        return R.layout.dialog_confirm_shops
    }

    override fun setGravity(): Int = Gravity.CENTER

    override fun initView() {
        // If the name argument is missing, the text is set to null and the view shows nothing.
        requireView().findViewById<TextView>(R.id.tv_name).text = arguments?.getString("name")
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            callback?.onResult("")
            dismissAllowingStateLoss()
        }
    }

    private val type by lazy {
        arguments?.getInt("type", 0) ?: 0
    }


    /**
     * This is not stored in the bundle, so a dialog rebuilt by the fragment manager has a null
     * callback and its action button only dismisses.
     */
    var callback: StringCallback? = null

    companion object {
        fun show(
            fm: FragmentManager,
            name: String,
            callback: StringCallback
        ) {
            val dialog = ConfirmShopsDialog()
            dialog.callback = callback
            dialog.arguments = bundleOf(
                "name" to name
            )
            dialog.showAllowingStateLoss(fm, "confirm")
        }
    }
}
