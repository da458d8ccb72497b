/*
 * Receives the payment type picked in PayDialog and sends the pay request for the chosen game with
 * the activity's site and device ids; PayResultSubscriber acts on the reply, reading gameFragment
 * and rst from here.
 */
package com.garbenor.wepark.ui.game

import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.GameBean
import com.garbenor.wepark.utils.interfaces.StringCallback

class PayCallback(
    val gameFragment: GameFragment,
    private val bean: GameBean, val rst: String
): StringCallback {
    override fun onResult(_rst: String) {
        val parseInt = _rst.toInt()
        HttpManager.payGame(
            bean.id, bean.gameId, (gameFragment.activity as GameActivity).siteId,
            (gameFragment.activity as GameActivity).gameDeviceId, parseInt, bean.gameType
        ).defaultScheduler()
            .subscribe(PayResultSubscriber(gameFragment, false, gameFragment, this, parseInt))
    }
}
