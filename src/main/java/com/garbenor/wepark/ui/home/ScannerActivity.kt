/*
 * Opens the camera QR scanner only after the camera permission is settled, then acts on the
 * decoded text. `start` checks the permission and a stored refusal flag to choose one of three
 * paths: open the scanner directly, ask through a dialog, or only show a toast. Once open, the
 * scanner view follows the activity's resume and pause, and `onScannerCompletion` receives the
 * decoded text. In "isWorldCup" mode the raw text goes back to the caller. Otherwise the text is
 * parsed as JSON and sent to a game, course or place screen according to its `scan_type`.
 */
package com.garbenor.wepark.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.SPUtils

import com.google.gson.Gson
import com.google.zxing.Result
import com.garbenor.wepark.R
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.entity.ScanResultBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.game.GameActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zxing.scanner.OnScannerCompletionListener
import com.zxing.scanner.ScannerView
import com.zxing.scanner.common.Scanner

import kotlinx.android.synthetic.main.scanner_activity.*

import org.jetbrains.anko.startActivity

//点击扫一扫要判断是否有摄像头权限，若没有要先申请权限
class ScannerActivity : TransparentStatusBarActivity(), OnScannerCompletionListener {


    /**
     * Read lazily from the launching intent and false when the extra is absent, so a plain `start`
     * always uses the JSON routing below.
     */
    private val isWorldCup by lazy { intent.getBooleanExtra("isWorldCup", false) }

    companion object {
        fun start(context: Activity) {
            // Only checks the permission and never prompts; prompting happens in `onOk` below.
            val permission = RxPermissions(context).isGranted(Manifest.permission.CAMERA)
            //若Sp中没记录用户拒绝过申请权限或用户已经同意过权限
            if (!SPUtils.instance().getBoolean("CAMERA_REFUSE") || permission) {
                if (permission) {
                    //若有权限，直接跳转扫码界面
                    context.startActivity<ScannerActivity>()
                } else {
                    //用户没授权,弹出提示框
                    val tipDialog = TipDialog().also {
                        // TipDialog reads its message and button labels from these argument keys.
                        it.arguments = bundleOf("msg" to "为了扫描二维码，我们需要获取摄像头使用权限",
                                "ok" to "去授权", "cancel" to "不需要")
                        it.setCallback(object : TipDialog.OnClickCallback {
                            override fun onOk() {
                                // Emits a single Boolean that is true only if the user grants the
                                // camera permission in the system prompt.
                                RxPermissions(context).request(Manifest.permission.CAMERA)
                                        .subscribe {
                                            if (it) {
                                                context.startActivity<ScannerActivity>()
                                            } else {
                                                context.myToast("没有相机权限")
                                                // After this flag is set, later calls to `start`
                                                // without the permission skip the dialog and end at
                                                // the "缺少相机权限" toast.
                                                SPUtils.instance().put("CAMERA_REFUSE", true)
                                                        .apply()
                                            }
                                        }
                            }

                            override fun onCancel() {
                                // Declining the dialog is stored the same way as a system-level
                                // refusal.
                                SPUtils.instance().put("CAMERA_REFUSE", true).apply()
                            }
                        })
                    }
                    // The cast needs the caller to be a BaseActivity; any other Activity throws a
                    // ClassCastException here.
                    tipDialog.show((context as BaseActivity).supportFragmentManager, "scan")
                }
            } else {
                // Reached only when a refusal is stored and the permission is still missing, so
                // the user gets no prompt at all.
                context.myToast("缺少相机权限")
            }
        }
    }

    override fun initView() {
        scanner_view.setOnScannerCompletionListener(this)
        scanner_view.setDrawText("将账号二维码放入框内，即可自动识别", true, Scanner.dp2px(this, 14f))
        scanner_view.setDrawTextColor(ContextCompat.getColor(this, R.color.white))
        scanner_view.setDrawTextSize(14)
    }

    override fun initClick() {

    }

    override fun setContentView(): Int = R.layout.scanner_activity

    override fun onResume() {
        // The scanner view is paused and resumed together with the activity so that it follows the
        // activity's lifecycle.
        scanner_view.onResume()
        super.onResume()
    }

    override fun onPause() {
        scanner_view.onPause()
        super.onPause()
    }

    override fun onScannerCompletion(rawResult: Result, barcode: Bitmap?) {
        rawResult.run {

            Log.e("GWXLog", "扫码结果：$text")
            if (isWorldCup) {
                val intent = Intent()
                intent.putExtra("result", text)
                // The caller receives the unparsed scan text under the "result" key and has to
                // parse it itself.
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                try {
                    // Text that is not JSON for ScanResultBean, such as a plain URL, throws here
                    // and ends in the catch block below.
                    val result = Gson().fromJson(text, ScanResultBean::class.java)
                    //判断扫码类型
                    when (result.scan_type) {

                        //场地id和设备id都有效时进入游戏，否则提示无法识别
                        1000 -> {
                            // A value of 0 counts as missing; for example
                            // {"scan_type":1000,"space_id":5,"sutu_id":0} shows the toast, and the
                            // scanner stays open.
                            if (result.space_id != 0 && result.sutu_id != 0) {
                                startActivity<GameActivity>(
                                        "siteId" to result.space_id,
                                        "deviceId" to result.sutu_id)
                                finish()
                            } else {
                                myToast("无法识别二维码")
                            }
                        }
                        1001 -> {
                            startActivity<CourseDetailActivity>("id" to result.id)
                            finish()
                        }
                        1002 -> {
                            startActivity<PlaceDetailActivity>("id" to result.id)
                            finish()
                        }
                        else -> myToast("无法识别二维码")
                    }
                } catch (e: Exception) {
                    // The trailing "2" tells a failed parse, or any exception thrown while
                    // starting the next screen, apart from an unrecognised scan_type.
                    myToast("无法识别二维码2")
                }
            }
        }
    }
}
