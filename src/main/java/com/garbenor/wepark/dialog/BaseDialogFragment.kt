package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import com.garbenor.wepark.R

/**
 * Base of the app's dialogs: inflates setContentView(), calls initView() once the view exists,
 * and shows a full-width window placed by setGravity() (bottom dialogs slide in, the others fade).
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun setContentView(): Int

    abstract fun initView()

    /** Where the window sits, a Gravity value. */
    open fun setGravity(): Int = Gravity.CENTER

    /**
     * requireView() throws outside onCreateView..onDestroyView, so call this only while the view
     * exists.
     */
    fun <T : View> findView(@IdRes id: Int): T = requireView().findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the vertical bits count: BOTTOM or BOTTOM|CENTER_HORIZONTAL get R.style.Dialog,
        // every other gravity gets R.style.FadeDialog.
        setStyle(STYLE_NO_FRAME, if ((setGravity() and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) R.style.Dialog else R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setContentView(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        val gravity = setGravity()
        dialog?.setCanceledOnTouchOutside(true)
        // Redone on each start, once the window exists: full width, content height.
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(gravity)
        }
    }
}
