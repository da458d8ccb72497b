/*
 * Turns a row callback into a payment tip dialog: the received string is parsed as an index into
 * the adapter's list, and that game's price values fill the dialog.
 */
package com.garbenor.wepark.ui.game

import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.dialog.GameTipDialog
import com.garbenor.wepark.utils.interfaces.StringCallback
import androidx.core.os.bundleOf

class AdapterCallbackListener(private val gameFragment: GameFragment): StringCallback {
    override fun onResult(rst: String) {
        // Text that is not a number, or is out of range, throws here.
        val bean = gameFragment.gameListAdapter.mData[rst.toInt()]
        val dialog = GameTipDialog().apply {
            arguments = bundleOf(
                Pair("price", bean.cash),
                Pair("coin", bean.playCoin),
                Pair("integral", bean.integral)
            )
            setCallback(TipDialogCallback(gameFragment, bean, rst))
        }
        dialog.showAllowingStateLoss(gameFragment.childFragmentManager, "pay")
    }
}
