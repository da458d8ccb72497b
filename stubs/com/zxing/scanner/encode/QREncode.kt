// Stand-in for the zxing scanner library's QREncode, written from the app's callers.
package com.zxing.scanner.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Encodes text as a black-on-white QR code bitmap with zxing core. */
class QREncode private constructor(private val contents: String, private val size: Int, private val margin: Int) {

    class Builder(context: Context?) {
        private var contents: String? = null
        private var size = 400
        private var margin = 4

        fun setContents(contents: String?): Builder {
            this.contents = contents
            return this
        }

        /** Width and height in pixels. */
        fun setSize(size: Int): Builder {
            this.size = size
            return this
        }

        /** Quiet zone in modules. */
        fun setMargin(margin: Int): Builder {
            this.margin = margin
            return this
        }

        fun build() = QREncode(contents ?: "", size, margin)
    }

    /** Throws IllegalArgumentException for empty contents, as zxing's writer does. */
    fun encodeAsBitmap(): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to margin)
        val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
