/*
 * Shows a frameless, centered agreement dialog with two document links plus cancel and ok buttons.
 * Each link asks HttpManager.getH5 for a URL (argument 1 or 2) and opens it in H5Activity. Ok
 * stores an "isAgree" flag and dismisses. onDismiss then checks that flag: if it is unset, the
 * host activity finishes, and if it is set, the callback set through setCallback gets onOk.
 */
package com.garbenor.wepark.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.screenWidth
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent
import android.content.DialogInterface

class RuleDialog : DialogFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rule, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is built; calling it later would not change
        // the frame or theme.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 85% of the screen (1080 px gives 918) and height wraps content; this runs here
        // because the dialog window exists by now.
        dialog?.window?.setLayout((screenWidth() * .85).toInt(), wrapContent)
        dialog?.window?.setGravity(Gravity.CENTER)
        // Tapping outside cannot close it, but back still dismisses and so reaches onDismiss.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_user_rule).clickDelay {
            // The host must be a BaseActivity or this cast throws ClassCastException.
            val activity = activity as BaseActivity
            HttpManager.getH5(1).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(activity) {
                    override fun onSuccess(msg: String?, data: String?) {
                        // A null URL opens nothing, yet dismissDialog still runs.
                        data?.let { requireActivity().startActivity<H5Activity>("title" to "用户协议", "url" to it) }
                        activity.dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            // Codes 700 or 600 remove the stored token and userId, call exit on
                            // the application and open LoginActivity; any other code falls to the
                            // base handling.
                            700, 600 -> {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (activity.application as WeparkApplication).exit()
                                activity.startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        // Runs after either error branch, matching the success path.
                        activity.dismissDialog()
                    }
                })
        }

        requireView().findViewById<TextView>(R.id.tv_privacy_rule).clickDelay {
            val activity = activity as BaseActivity
            // Same flow as the first link, with argument 2 and a different page title.
            HttpManager.getH5(2).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<String>(activity) {
                    override fun onSuccess(msg: String?, data: String?) {
                        data?.let { requireActivity().startActivity<H5Activity>("title" to "隐私协议", "url" to it) }
                        activity.dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            700, 600 -> {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (activity.application as WeparkApplication).exit()
                                activity.startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        activity.dismissDialog()
                    }
                })
        }

        // Dismissing without storing the flag makes onDismiss finish the activity.
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // The flag is put before dismiss() because onDismiss reads it.
            SPUtils.instance().put("isAgree", true).apply()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Reached by every dismissal path: cancel, ok and back.
        super.onDismiss(dialog)
        // Closing without agreeing to the rules closes the hosting activity
        if (!SPUtils.instance().getBoolean("isAgree", false)) activity?.finish() else callback?.onOk()
    }

    /**
     * Null means onOk is skipped; as a plain field it is not restored if the fragment is
     * recreated.
     */
    private var callback: OnClickCallback? = null

    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }


    interface OnClickCallback {
        fun onOk()
    }
}
