package com.garbenor.wepark.ui.home

/**
 * Opens PlaceDetailActivity's payment choice (PayCallback shows the PayDialog with its totals).
 */
class PayDialogAction(val placeActivity: PlaceDetailActivity) : () -> Unit {
    override fun invoke() {
        // An empty result is passed; making the call is what opens the payment choice.
        PayCallback(this).onResult("")
    }
}
