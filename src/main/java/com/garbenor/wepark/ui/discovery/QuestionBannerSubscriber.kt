/*
 * Handles the banner request made by QuestionFragment. On success it appends the returned banners
 * to the fragment's bannerImg list and tells bannerAdapter to redraw. On error, a TOKEN_INVALID
 * message logs the user out. Any other error goes to the base handler. The loading dialog is
 * dismissed on both paths.
 */
package com.garbenor.wepark.ui.discovery

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.internals.AnkoInternals

class QuestionBannerSubscriber(private val fragment: BaseFragment, private val showToast: Boolean, helper: RequestHelper, private val questionFragment: QuestionFragment) : ResultDataSubscriber<ArrayList<Banner>>(helper) {
    override fun onSuccess(msg: String?, data: ArrayList<Banner>?) {
        fragment.dismissDialog()
        // A null payload is treated as an empty list. The banners are appended rather than
        // replacing existing entries, so bannerAdapter, which was built over this same list, sees
        // them after the notify.
        questionFragment.bannerImg.addAll(data ?: arrayListOf())
        questionFragment.bannerAdapter.notifyDataSetChanged()

    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        // The session check matches the message text, not the code. Clearing token and userId,
        // exiting the application and then opening LoginActivity forces a fresh login.
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, arrayOf())
        } else {
            super.onError(code, msg)
        }
        // The dialog is dismissed after either branch, so it is dismissed for every error.
        fragment.dismissDialog()
    }
}
