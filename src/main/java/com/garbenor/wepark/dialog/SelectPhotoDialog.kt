package com.garbenor.wepark.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_select_photo.*
import java.io.File

/**
 * An activity, despite its name: callers start it for a result and get RESULT_OK with "path",
 * a local copy of the image the user picked from the album.
 */
class SelectPhotoDialog : TransparentStatusBarActivity() {

    companion object {
        private const val REQUEST_ALBUM = 1
    }

    override fun setContentView() = R.layout.activity_select_photo

    override fun initView() {
        setTitle("选择图片")
    }

    override fun initClick() {
        tv_album.clickDelay {
            try {
                // GET_CONTENT with an image type; startActivityForResult throws when no app can
                // handle it, which the toast reports.
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM)
            } catch (e: ActivityNotFoundException) {
                myToast("没有可用的相册")
            }
        }
        tv_cancel.clickDelay { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, a cancelled pick or a missing uri return without a result, leaving
        // this screen open.
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK || uri == null) return
        // The picked content may live in another app, so it is copied into the cache dir and
        // the callers get a plain file path.
        val file = File(cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        val copied = try {
            // A null stream makes the ?.use chain null, so copied is false; any exception while
            // reading or writing also counts as a failure.
            contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } != null
        } catch (e: Exception) {
            false
        }
        if (!copied) {
            myToast("图片读取失败")
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("path", file.absolutePath))
        finish()
    }
}
