/*
 * Refills the fragment's shared medalList from a medal response and shows or hides tv_1 depending
 * on whether any medals came back. A non-empty result gets one extra trailing Medal entry before
 * the adapter is notified. An expired token clears the saved login and opens the login screen.
 */
package com.garbenor.wepark.ui.course

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Medal
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class GetMedalSubscriber (
    private val fragment: BaseFragment,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val courseFragment: CourseFragment
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // A null result is treated as an empty list, so the old medals are still cleared.
        val result = data as ArrayList<Medal>?
        courseFragment.medalList.clear()
        courseFragment.medalList.addAll(result?: ArrayList())
        // The add sits in the else branch of the visibility expression, so it runs only for a
        // non-empty list. Three medals become four entries and tv_1 shows, while zero stays zero
        // and tv_1 hides.
        courseFragment.view!!.findViewById<TextView>(R.id.tv_1).visibility = if(courseFragment.medalList.isEmpty()) View.GONE  else{
            // trailing "more" entry
            courseFragment.medalList.add(Medal("更多", "", 0, 0, "", 1))
            View.VISIBLE
        }

        courseFragment.medalAdapter.notifyDataSetChanged()
    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        // As in the other subscribers, TOKEN_INVALID bypasses super.onError and removes token and
        // userId before starting LoginActivity.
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
