/*
 * When the tip dialog is confirmed, opens PayDialog for the same game, passing its cash, coin
 * count and integral plus a PayCallback that carries the row index onward.
 */
package com.garbenor.wepark.ui.game

import com.garbenor.wepark.dialog.GameTipDialog
import com.garbenor.wepark.dialog.PayDialog
import com.garbenor.wepark.network.entity.GameBean

class TipDialogCallback(
    private val gameFragment: GameFragment, private val bean: GameBean, private val rst: String
) : GameTipDialog.OnClickCallback {
    override fun onOk() {
        PayDialog.show(
            gameFragment.childFragmentManager,
            false,
            PayCallback(gameFragment, bean, rst),
            bean.cash,
            bean.playCoin.toInt(),
            null,
            bean.integral
        )
    }
}
