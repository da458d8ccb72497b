/*
 * Receives the notice list requested by QuestionFragment and replaces the fragment's list with it.
 * It then stops the pull-to-refresh animation and toggles the empty-state text. On error the
 * refresh is ended as failed. A TOKEN_INVALID message clears the stored token and userId, exits
 * the application and opens the login screen. Every callback reaches into questionFragment.view,
 * so it relies on the fragment's view still existing when the response arrives.
 */
package com.garbenor.wepark.ui.discovery

import android.view.View
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Notice
import com.garbenor.wepark.ui.login.LoginActivity
import kotlinx.android.synthetic.main.fragment_questions.view.*
import org.jetbrains.anko.internals.AnkoInternals

class QuestionDataSubscriber(
        private val fragment: BaseFragment,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val questionFragment: QuestionFragment,
        fragment2: QuestionFragment
) : ResultDataSubscriber<List<Notice>>(helper) {
    override fun onSuccess(msg: String?, data: List<Notice>?) {
        fragment.dismissDialog()

        // The !! throws if the fragment's view has already been destroyed.
        val refreshLayout = questionFragment.view!!.refreshLayout
        refreshLayout.finishRefresh()
        // Clearing before adding makes each refresh replace the contents instead of appending
        // duplicates.
        questionFragment.list.clear()
        questionFragment.list.addAll(data ?: arrayListOf())
        questionFragment.adapter.notifyDataSetChanged()
        // Example: when data is null the list stays empty, so tv_empty becomes VISIBLE; with three
        // notices it is GONE.
        questionFragment.view!!.tv_empty.visibility = if (questionFragment.list.isNotEmpty()) View.GONE else View.VISIBLE

    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            // Passing false ends the refresh as failed before the app exits to login.
            questionFragment.view!!.refreshLayout.finishRefresh(false)
            SPUtils.instance()
                    .remove("token")
                    .remove("userId")
                    .apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            AnkoInternals.internalStartActivity(fragment.requireActivity(), LoginActivity::class.java, arrayOf())
        } else {
            super.onError(code, msg)
            // The refresh indicator is stopped after the base class has handled the error.
            questionFragment.view!!.refreshLayout.finishRefresh(false)
        }
        fragment.dismissDialog()
    }
}
