package com.garbenor.wepark.ui.home

import android.content.Context
import com.garbenor.wepark.ui.mine.RechargeActivity
import org.jetbrains.anko.startActivity

/**
 * The coin purchase ("去购买攀币"). RechargeActivity already sells coins (each top-up item gives
 * wpGold), so this only opens it; it is not an activity of its own.
 */
class TuitionBuyActivity private constructor() {
    companion object {
        /** [type] names what is bought (2: coins); RechargeActivity sells only coins. */
        fun start(context: Context, @Suppress("UNUSED_PARAMETER") type: Int) {
            // RechargeActivity opens whatever the type is.
            context.startActivity<RechargeActivity>()
        }
    }
}
