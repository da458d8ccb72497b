// Stand-in for the zxing scanner library's OnScannerCompletionListener, written from the app's callers.
package com.zxing.scanner

import android.graphics.Bitmap
import com.google.zxing.Result

interface OnScannerCompletionListener {
    /** rawResult.text is the decoded content; barcode is the image it was read from. */
    fun onScannerCompletion(rawResult: Result, barcode: Bitmap?)
}
