/*
 * Shows one physical report, fetched by the id extra. initView calls getData, which runs
 * HttpManager.queryPhysical and, on success, fills the height, weight and BMI texts and loads the
 * report's image URLs. Those URLs also go into urls, which the three image views use. Tapping an
 * image opens ImagePagerActivity on urls at that image's index, and a long press saves what that
 * view has drawn. The urls list fills only after a successful response, so a tap before then
 * passes an empty list.
 */
package com.garbenor.wepark.ui.course

import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.core.view.drawToBitmap
import cn.sinata.xldutils.activity.ImagePagerActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Report
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.activity_report.*
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.FileOutputStream

class ReportActivity:TransparentStatusBarActivity(){

    /**
     * A missing extra becomes an empty string, so queryPhysical always receives a non-null id.
     */
    private val id by lazy {
        intent.getStringExtra("id")?:""
    }

    override fun setContentView(): Int {
        return R.layout.activity_report
    }

    override fun initClick() {
        iv_report_1.setOnClickListener{
            startActivity<ImagePagerActivity>("url" to urls,"position" to 0)
        }
        iv_report_2.setOnClickListener{
            startActivity<ImagePagerActivity>("url" to urls,"position" to 1)
        }
        iv_report_3.setOnClickListener{
            startActivity<ImagePagerActivity>("url" to urls,"position" to 2)
        }

        // Returning true consumes the long press, so the click listener does not also fire and
        // open the pager.
        iv_report_1.setOnLongClickListener {
            saveImg(iv_report_1)
            true
        }
        iv_report_2.setOnLongClickListener {
            saveImg(iv_report_2)
            true
        }
        iv_report_3.setOnLongClickListener {
            saveImg(iv_report_3)
            true
        }
    }

    /**
     * Each successful response appends to this list; getData runs once, from initView, so it holds
     * one report's URLs.
     */
    private var urls = ArrayList<String>()

    override fun initView() {
        getData()
    }

    /**
     * 保存照片
     */
    private fun saveImg(v: ImageView){
        try {
            // Writes to the app-specific external DCIM folder, named by the current millisecond
            // time; the !! throws if that folder is unavailable, and the catch below swallows it.
            val path = "${getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath}/${System.currentTimeMillis()}.png"
            val f = File(path)
            if (!f.exists()) {
                f.createNewFile()
            }
            val fos = FileOutputStream(f)
            // PNG is lossless, so the quality argument 0 is ignored. If drawToBitmap yields
            // nothing, the file stays empty but is still inserted below.
            v.drawToBitmap()?.compress(Bitmap.CompressFormat.PNG, 0, fos)
            fos.flush()
            fos.close()
            // Copies the saved file into the shared MediaStore image collection so gallery apps
            // can list it, and uses the path as the title.
            MediaStore.Images.Media.insertImage(contentResolver,f.absolutePath,path,null)
            myToast("图片已保存")
        } catch (e: Exception) {
        }
    }

    private fun getData(){
        HttpManager.queryPhysical(id)
            .defaultScheduler()
            .subscribe(object :ResultDataSubscriber<Report>(this){
                override fun onSuccess(msg: String?, data: Report?) {
                    val report = data
                    report?.apply {
                        try {
                            val height = "${report.height}cm"
                            // Shrinks only the unit suffix to size 14. For "170cm", length 5, the
                            // span covers characters 3–5, which is "cm".
                            tv_height.text = SpanBuilder(height)
                                .size(height.length-2, height.length, 14)
                                .build()
                            val wight = "${report.weight}kg"
                            tv_wight.text = SpanBuilder(wight)
                                .size(wight.length-2, wight.length, 14)
                                .build()
                            val bmi = "${report.bmi}${report.bodyStatus}"
                            // Shrinks the status part, which starts where bodyStatus first occurs.
                            // For "22.5normal", indexOf gives 4, so characters 4–10 are resized.
                            tv_bmi.text = SpanBuilder(bmi)
                                .size(bmi.indexOf(report.bodyStatus), bmi.length, 14)
                                .build()

                            this@ReportActivity.urls.addAll(report.urls)
                            if(report.urls.isNullOrEmpty())
                                tv_empty.visible()
                            else {
                                report.urls.firstOrNull()?.loadLongImage(this@ReportActivity,iv_report_1)
                                report.urls[1].loadLongImage(this@ReportActivity,iv_report_2)
                                report.urls[2].loadLongImage(this@ReportActivity,iv_report_3)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Closes the loading dialog whether or not the filling above threw.
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    when(code){
                        // For these two codes it clears the stored token and userId, calls the
                        // application's exit, and then opens the login screen; other codes go to
                        // the default handling.
                        700,600->{
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()

                            startActivity<LoginActivity>()
                        }
                        else->super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

}
