package com.garbenor.wepark.ui.home

import com.garbenor.wepark.utils.interfaces.StringCallback

/**
 * Once the user confirms the store in ConfirmShopDialog, the payment choice follows.
 */
class ConfirmShopCallback(val action: PlaceDetailConfirmAction) : StringCallback {
    override fun onResult(rst: String) {
        // The confirmed string is not used; only the confirmation itself matters.
        PayDialogAction(action.activity).invoke()
    }
}
