/*
 * Shows the game list for the current store and the GameActivity's site, and reloads it on
 * pull-to-refresh. Each row tap goes through AdapterCallbackListener into the pay flow. The list
 * request's subscriber fills gameListAdapter. A pay error stores the row in position and opens the
 * result screen for result; when that screen returns OK, the fragment reopens the tip dialog for
 * that row.
 */
package com.garbenor.wepark.ui.game

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import kotlinx.android.synthetic.main.fragment_game.*

class GameFragment : BaseFragment() {

    // Lazy, so one instance serves both row taps and the retry in onActivityResult.
    private val adapterCallback by lazy { AdapterCallbackListener(this) }
    val gameListAdapter: GameListAdapter by lazy { GameListAdapter(ArrayList()) }

    override fun onFirstVisibleToUser() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    fun init() {

        rv_list.layoutManager = LinearLayoutManager(requireContext())
        rv_list.adapter = gameListAdapter
        gameListAdapter.callback = adapterCallback

        refreshLayout.setOnRefreshListener {
            getdata()
            // The refresh indicator closes right away, not when the request finishes.
            refreshLayout.finishRefresh()
        }
        refreshLayout.setEnableAutoLoadMore(false)

        getdata()
    }

    fun getdata() {
        // The host activity must be a GameActivity, or the cast throws.
        HttpManager.queryGameList(
            WeparkApplication.storeId, (activity as GameActivity).siteId
        )
            .defaultScheduler()
            .subscribe(GameListSubscriber(this, true, this, this))
    }

    // Index of the game whose payment failed, reopened when the result screen returns OK
    internal var position = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            rv_list.postDelayed({
                adapterCallback.onResult(position.toString())
            }, 500)
        }
    }

    override fun contentViewId(): Int = R.layout.fragment_game
}
