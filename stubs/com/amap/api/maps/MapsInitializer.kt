// Stand-in for AMap's MapsInitializer (com.amap.api.maps), written from the app's callers.
package com.amap.api.maps

import android.content.Context

/** Keeps the privacy consent the app reports; there is no map SDK to hand it to. */
object MapsInitializer {
    var privacyShown = false
        private set
    var privacyAgreed = false
        private set

    @JvmStatic
    fun updatePrivacyShow(context: Context, isContains: Boolean, isShow: Boolean) {
        privacyShown = isContains && isShow
    }

    @JvmStatic
    fun updatePrivacyAgree(context: Context, isAgree: Boolean) {
        privacyAgreed = isAgree
    }
}
