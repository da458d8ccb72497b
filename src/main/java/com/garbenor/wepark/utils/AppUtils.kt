/*
 * Standalone helpers: one renders a string as a QR bitmap, and the other rounds a numeric string
 * to two decimal places.
 */
package com.garbenor.wepark.utils

import android.content.Context
import android.graphics.Bitmap
import com.zxing.scanner.encode.QREncode
import java.math.BigDecimal


fun getQRcodeImg(context: Context?, content: String?): Bitmap {
    // A 400-size QR image with zero margin is built from the content.
    val bitmap = QREncode.Builder(context)
            .setMargin(0)
            .setContents(content)
            .setSize(400)
            .build()
            .encodeAsBitmap()
    return bitmap
}

/**
 * 保留两位小数（四舍五入）
 */
fun formatDistance(s: String?): String {
    if (s == null || s.isEmpty()) return "0.00"
    // HALF_UP rounding: "1.005" gives "1.01" and "3" gives "3.00"; text that is not a number makes
    // the BigDecimal constructor throw NumberFormatException.
    return BigDecimal(s).setScale(2,BigDecimal.ROUND_HALF_UP).toString()
}
