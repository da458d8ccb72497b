/*
 * Screen for writing a shop evaluation with a star rating, text and up to five uploaded photos,
 * sent through HttpManager.saveEvaluation. Tapping a grid cell opens SelectPhotoDialog; the
 * returned path is compressed and uploaded, and the result string is inserted before the
 * placeholder. Submitting needs a nonzero rating and hands the response to
 * EvaluateShopSaveSubscriber, which finishes this activity on success.
 */
package com.garbenor.wepark.ui.discovery

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment

import androidx.recyclerview.widget.GridLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast

import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.SelectPhotoDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.mine.adapter.ImageAdapter
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.uploadWithCompress
import com.garbenor.wepark.utils.interfaces.StringCallback

import kotlinx.android.synthetic.main.activity_evaluate_shop.*

import org.jetbrains.anko.startActivityForResult

class EvaluateShopActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_evaluate_shop
    private val id by lazy { intent.getStringExtra("id") }
    /**
     * Stays 0.0 until the rating listener fires, and 0.0 blocks submission.
     */
    private var star = 0.0
    /**
     * Starts with one empty string, the placeholder cell for adding a photo. imageAdapter shares
     * this list, so edits appear after notifyDataSetChanged.
     */
    private val imgs = arrayListOf("")
    private val imageAdapter = ImageAdapter(imgs)
    private var isRefused = false

    override fun initView() {
        rv_img.layoutManager = GridLayoutManager(this, 5)
        rv_img.adapter = imageAdapter
    }

    override fun initClick() {
        rating.setOnRatingChangeListener { percent ->
            star = percent.toDouble()
        }
        tv_action.clickDelay {
            if (star == 0.0) {
                myToast("请选择评分")
                return@clickDelay
            }

            // Empty strings, including the placeholder, are dropped and the uploaded strings are
            // joined with commas. A missing id is sent as an empty string.
            HttpManager.saveEvaluation(id ?: "", imgs.filter { it.isNotEmpty() }.joinToString(","){ it },et_content.text.toString(),star)
                .defaultScheduler()
                .subscribe(EvaluateShopSaveSubscriber(this@EvaluateShopActivity, true, this@EvaluateShopActivity, this@EvaluateShopActivity))
        }
        // A click on any cell, including one holding an uploaded photo, opens the picker with
        // request code 1.
        imageAdapter.setOnItemClickListener { view, position ->
            startActivityForResult<SelectPhotoDialog>(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1024 on API R or newer only records whether all-files access is missing; it
        // is not treated as a photo result.
        if (resultCode == Activity.RESULT_OK && requestCode == 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            isRefused = !Environment.isExternalStorageManager()
        }else if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getStringExtra("path")!!.uploadWithCompress(this, object : StringCallback {
                    override fun onResult(rst: String) {
                        // If the last entry is not the placeholder, five photos are already held
                        // and this upload result is dropped.
                        if (imgs.lastOrNull() != "") return
                        // Inserting before the last index keeps the placeholder at the end. For
                        // example, ["a","b","c","d",""] grows to six items with the new one at
                        // index 4, and the next line trims the placeholder at index 5.
                        imgs.add(imgs.size - 1, rst)
                        // 超过5张时移除末尾占位项
                        if(imgs.size==6) imgs.removeAt(5)
                        imageAdapter.notifyDataSetChanged()
                    }
                })
            }
        }
    }
}
