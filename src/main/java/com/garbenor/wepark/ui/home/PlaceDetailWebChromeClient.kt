/*
 * WebChromeClient with no overrides, so every callback keeps the platform default.
 */
package com.garbenor.wepark.ui.home

import android.webkit.WebChromeClient

class PlaceDetailWebChromeClient:WebChromeClient() {
}
