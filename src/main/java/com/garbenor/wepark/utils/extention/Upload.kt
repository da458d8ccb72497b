package com.garbenor.wepark.utils.extention

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.widget.Toast
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import com.garbenor.wepark.utils.interfaces.StringCallback
import io.reactivex.Flowable
import java.io.File
import java.io.IOException

/** The longest side of a compressed image, at most (px). */
private const val MAX_SIDE = 1280

/** JPEG quality of a compressed image. */
private const val JPEG_QUALITY = 80

/**
 * Compresses the local image at this path (longest side at most MAX_SIDE, upright, JPEG) into the
 * cache dir off the main thread, then hands the compressed file's URI ("file://...") to cb on the
 * main thread. The app has no upload endpoint, so that URI is the image's address from here on.
 * A path that is no readable image shows a toast and calls nothing.
 */
fun String.uploadWithCompress(activity: BaseActivity, cb: StringCallback) {
    val path = this
    activity.request(
        Flowable.fromCallable { compressImage(path, activity.cacheDir) }
            .defaultScheduler()
            .subscribe({ cb.onResult(it) }, {
                // Any error from compressImage ends here, IOException or otherwise; cb is then
                // never called.
                Toast.makeText(activity, "图片处理失败", Toast.LENGTH_SHORT).show()
            })
    )
}

/** The same as path.uploadWithCompress(activity, cb). */
@JvmName("uploadWithCompressOf")
fun uploadWithCompress(path: String, activity: BaseActivity, cb: StringCallback) =
    path.uploadWithCompress(activity, cb)

/** Decodes path scaled down by a power of two, turns it upright and writes it as a JPEG into dir. */
private fun compressImage(path: String, dir: File): String {
    // A "file:" URI string becomes its path; anything else is used as a path as it is.
    val file = File(if (path.startsWith("file:")) Uri.parse(path).path ?: path else path)
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // The bounds-only decode reads the size without allocating pixels; if the file is no image,
    // outWidth and outHeight are not set to a positive size.
    file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, bounds) }
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: $path")
    var sample = 1
    // Powers of two only. 4000x3000 gives 4000/2 = 2000, then 4000/4 = 1000, so sample is 4 and
    // the decode is 1000x750.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
    var bitmap = file.inputStream().buffered().use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: throw IOException("cannot decode: $path")
    // Only the three plain rotations are applied; mirrored orientations and an unreadable EXIF
    // give 0.
    val degrees = try {
        when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    } catch (e: IOException) {
        0f
    }
    if (degrees != 0f) {
        // The pixels are turned here because the JPEG written below carries no EXIF orientation.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
            Matrix().apply { postRotate(degrees) }, true)
        // createBitmap can hand back its source, which must not be recycled then.
        if (rotated !== bitmap) bitmap.recycle()
        bitmap = rotated
    }
    // createTempFile picks a new name each call, so one compression never overwrites another's
    // file.
    val out = File.createTempFile("upload_", ".jpg", dir)
    try {
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    } finally {
        // Runs even when writing fails, so the bitmap's memory is freed either way.
        bitmap.recycle()
    }
    return Uri.fromFile(out).toString()
}
