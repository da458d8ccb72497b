/*
 * Bottom dialog for editing a participant's avatar, height, weight and phone, then sending them
 * through HttpManager.editParticipant. show() puts the starting values and flags into the fragment
 * arguments, and initView() copies them into the fields and wires up the buttons. Tapping the
 * avatar opens SelectPhotoDialog. onActivityResult uploads the chosen file and replaces the avatar
 * field with the upload result, which is the value that gets submitted. On submit the inputs are
 * checked in order, the request runs, and on success the dialog reports back through callback and
 * closes.
 */
package com.garbenor.wepark.dialog

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.Gravity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.uploadWithCompress
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_edit_user.*
import kotlinx.android.synthetic.main.dialog_edit_user.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class EditUserDialog : BaseDialogFragment() {

    /**
     * Receives onResult with an empty string, and only after a successful save; show() sets it.
     */
    var callback: StringCallback? = null

    /**
     * Value sent as the avatar: first the argument, then the string returned by an upload; while
     * empty, submitting is blocked.
     */
    var avatar: String = ""
    /**
     * Falls back to false when there are no arguments or the key is missing.
     */
    private val isUserManage by lazy {
        arguments?.getBoolean("isUserManage", false)
                ?: false
    }
    private var isRefused = false
    override fun setContentView() = R.layout.dialog_edit_user

    override fun setGravity() = Gravity.BOTTOM

    override fun initView() {
        // A missing avatar argument becomes an empty string, so the user must pick a photo before
        // saving.
        avatar = arguments?.getString("avatar") ?: ""
        requireView().iv_avatar.setImageURI(avatar)
        requireView().et_height.setText(arguments?.getString("height"))
        requireView().et_weight.setText(arguments?.getString("weight"))
        requireView().et_phone.setText(arguments?.getString("phone"))


        // In user-manage mode the drawables on tv_1 are removed and the phone hint changes; the
        // submit checks are the same in both modes.
        if (isUserManage){
            tv_1.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            et_phone.hint = "请输入联系方式"
        }


        iv_avatar.clickDelay {
            // Uses request code 1; the result is handled in the second branch of onActivityResult,
            // which does not check the request code.
            startActivityForResult<SelectPhotoDialog>(1)
        }
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        tv_action.clickDelay {
            // Checks run in this order and stop at the first failure with a toast: avatar, height,
            // weight, the number formats, then phone.
            if (avatar.isEmpty()) {
                myToast("请上传头像")
                return@clickDelay
            }
            val height = et_height.text.toString()
            if (height.isEmpty()) {
                myToast("请填写身高")
                return@clickDelay
            }
            val weight = et_weight.text.toString()
            if (weight.isEmpty()) {
                myToast("请填写体重")
                return@clickDelay
            }
            // Height must be an integer and weight a number before either is passed on.
            try {
                height.toInt()
            } catch (e: Exception) {
                myToast("身高输入有误")
                return@clickDelay
            }
            try {
                weight.toDouble()
            } catch (e: Exception) {
                myToast("体重输入有误")
                return@clickDelay
            }
            val phone = et_phone.text.toString()
            // Phone is optional: an empty value passes, but any text entered must pass
            // isValidPhone.
            if (phone.isNotEmpty() && !phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@clickDelay
            }
            val activity = requireActivity() as BaseActivity
            // Parsing again here cannot throw, because the checks above passed; for example "175"
            // becomes 175 and "62.5" becomes 62.5. A missing id is sent as an empty string, and a
            // null isStudent given to show() is read back by Bundle.getInt as 0.
            HttpManager.editParticipant(
                avatar,
                arguments?.getString("id") ?: "",
                height.toInt(),
                weight.toDouble(),
                phone,
                null,
                null,
                null,
                null,
                arguments?.getInt("isStudent")
            )
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(activity) {
                    // Reports success, closes this dialog and then calls dismissDialog on the host
                    // activity, which the error paths below also do.
                    override fun onSuccess(msg: String?, data: Any?) {
                        myToast("修改成功")
                        callback?.onResult("")
                        dismissAllowingStateLoss()
                        activity.dismissDialog()
                    }

                    override fun isShowToast() = true

                    override fun onError(code: Int, msg: String) {
                        // Only codes 700 and 600 take the logout path; every other code goes to
                        // the default handling in super.onError.
                        if (code == 700 || code == 600) {
                            // Session expired: clear credentials and return to login
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (activity.application as WeparkApplication).exit()
                            activity.startActivity<LoginActivity>()
                            activity.dismissDialog()
                        } else {
                            super.onError(code, msg)
                            activity.dismissDialog()
                        }
                    }
                })
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1024: returning from the all-files access settings screen
        if (resultCode == Activity.RESULT_OK && requestCode == 1024 && Build.VERSION.SDK_INT >= 30) {
            isRefused = !Environment.isExternalStorageManager();
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // Requires a non-null "path" extra, or the !! throws. Until the upload callback runs,
            // avatar still holds the previous value, so submitting in the meantime sends the old
            // avatar.
            data.getStringExtra("path")!!.uploadWithCompress(requireActivity() as BaseActivity, object : StringCallback {
                override fun onResult(rst: String) {
                    avatar = rst
                    this@EditUserDialog.requireView().iv_avatar.setImageURI(avatar)
                }
            })
        }
    }

    companion object {
        /**
         * isUserManage defaults to false; isStudent has no default and must be passed, although
         * null is allowed.
         */
        fun show(
            fm: FragmentManager,
            id: String,
            avatar: String,
            height: String,
            weight: String,
            phone: String,
            callback: StringCallback,
            isUserManage: Boolean = false,
            isStudent: Int?
        ) {
            EditUserDialog().apply {
                arguments = bundleOf(
                    "id" to id,
                    "avatar" to avatar,
                    "height" to height,
                    "weight" to weight,
                    "phone" to phone,
                    "isUserManage" to isUserManage,
                    "isStudent" to isStudent
                )
                this.callback = callback
            }.showAllowingStateLoss(fm, "edit")
        }
    }
}
