/*
 * Handles a request whose result is an image address string and loads it into iv_none through
 * loadLongImage. Errors dismiss the dialog too, and an expired token clears the saved login and
 * opens the login screen.
 */
package com.garbenor.wepark.ui.course

import android.widget.ImageView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.loadLongImage
import org.jetbrains.anko.internals.AnkoInternals

class GetImgSubscriber(
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val courseFragment: CourseFragment
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // A null result leaves iv_none unchanged, and only the dialog is dismissed.
        val result = data as String?
        result?.also {
            it.loadLongImage(courseFragment.requireContext(), courseFragment.view!!.findViewById<ImageView>(R.id.iv_none))
        }
    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        // On TOKEN_INVALID the base handler is not called: token and userId are removed, exit runs
        // on the application and LoginActivity starts. Other codes go to super.onError, and the
        // dialog is dismissed after either branch.
        if(msg == "TOKEN_INVALID"){
            // session expired: clear the login state and go back to login
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, emptyArray())
        }else{
            super.onError(code, msg)
        }
        fragment.dismissDialog()
    }

}
