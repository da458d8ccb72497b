/*
 * Handles the game-list response. On success it replaces the adapter's contents with the returned
 * GameBean list and redraws. On a TOKEN_INVALID error it clears the stored token and userId, calls
 * the application's exit and opens the login screen.
 */
package com.garbenor.wepark.ui.game

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.GameBean
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class GameListSubscriber(
    private val fragment: BaseFragment, private val showToast: Boolean,
    helper: RequestHelper, private val gameFragment: GameFragment
) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        // This cast is unchecked; a null list leaves the adapter empty instead of failing.
        val list = data as List<GameBean>?
        gameFragment.gameListAdapter.run {
            mData.clear()
            mData.addAll(list ?: ArrayList())
            notifyDataSetChanged()
        }
    }

    override fun isShowToast(): Boolean = showToast

    override fun onError(code: Int, msg: String) {
        if (msg == "TOKEN_INVALID") {
            SPUtils.instance().remove("token").remove("userId").apply()
            (fragment.activity!!.application as WeparkApplication).exit()
            fragment.requireActivity().startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // Runs on every error path, including after the login redirect.
        fragment.dismissDialog()
    }
}
