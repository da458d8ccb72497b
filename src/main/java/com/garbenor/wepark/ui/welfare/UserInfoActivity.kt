/*
 * Shows and edits the signed-in user's profile: it loads the details from the server, writes field
 * changes back, uploads a new avatar, and opens help pages, password change, account removal and
 * logout. Each server call runs through defaultScheduler and a ResultDataSubscriber whose onError
 * repeats the same branch, where codes 700 and 600 clear the stored token and userId, call exit on
 * the application and open LoginActivity. Edits and avatar uploads that succeed set isUpdate, and
 * onBackPressed reads it to post EmptyEvent(3) before leaving. The name field is saved only when
 * an EventBus BaseEvent with code 100 arrives, which can happen only between onResume and onPause.
 */
package com.garbenor.wepark.ui.welfare

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.BaseEvent
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseBirthDialog
import com.garbenor.wepark.dialog.SelectPhotoDialog
import com.garbenor.wepark.dialog.SexDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.UserInfo
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.login.RegisterActivity
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.uploadWithCompress
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_user_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Screen holding the profile view, the edit dialogs and the account actions; the layout comes from
 * setContentView and the listeners from initClick.
 */
class UserInfoActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_user_info
    /**
     * Loading starts from here, so the fields fill in asynchronously once the view exists.
     */
    override fun initView() {
        getUserInfo()

    }

    /**
     * Fetches the profile once and copies it into the views, with no caching.
     */
    private fun getUserInfo() {
        HttpManager.userDetails()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    // Each field reads through info?, so a null body leaves the text views empty
                    // instead of throwing.
                    override fun onSuccess(msg: String?, info: UserInfo?) {
                        iv_avatar.setImageURI(info?.userImage)
                        et_name.setText(info?.userName)
                        et_phone.text = info?.userPhone
                        tv_sex.text = info?.sex
                        tv_birth.text = info?.birthday
                        tv_region.text = info?.address
                        // Only isVip equal to 1 shows the badge; for example, 0, 2 or a null info
                        // all give GONE.
                        tv_vip.visibility = if (info?.isVip == 1) View.VISIBLE else View.GONE
                        // The title copies the badge's visibility, so both always appear or hide
                        // together.
                        tv_vip_title.visibility=tv_vip.visibility
                        tv_vip.text = info?.memberLifespan
                        // Every onSuccess and onError in this screen ends with dismissDialog, so
                        // either outcome closes it.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    // Codes 700 and 600 log the user out locally; any other code goes to the base
                    // handler.
                    override fun onError(code: Int, msg: String) {
                        when (code) {
                        //登录失效
                            700, 600 -> {
                                // Both keys go in one editor chain and are committed by the single
                                // apply.
                                SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .apply()
                                (application as WeparkApplication).exit()
                                // Starts the login screen after the application's exit call.
                                startActivity<LoginActivity>()
                            }

                            else -> super.onError(code, msg)
                        }
                        // Runs after either branch, including the logout path.
                        dismissDialog()
                    }
                })
    }

    /**
     * Saves one profile field at a time; each caller passes null for the two fields it does not
     * change.
     */
    fun updateInfo(name: String?, gender: Int?, birthday: String?) {
        HttpManager.updateInfo(name, gender, birthday)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any?>(this) {
                    // The toast text is fixed, and the screen is not reloaded; the caller has
                    // already updated the view.
                    override fun onSuccess(msg: String?, data: Any?) {
                        myToast("修改成功")
                        // Marks the profile as changed so that onBackPressed posts its event.
                        isUpdate = true
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                        //登录失效
                            700, 600 -> {
                                SPUtils.instance()
                                        .remove("token")
                                        .remove("userId")
                                        .apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }

                            else -> super.onError(code, msg)
                        }
                        dismissDialog()
                    }

                    // This is the only subscriber here that returns false.
                    override fun isShowToast(): Boolean = false

                })
    }

    /**
     * Wires every tappable row; two rows use clickDelay and the rest use a plain click listener.
     */
    override fun initClick() {
        iv_avatar.setOnClickListener {
            // Request code 1; the chosen path comes back in onActivityResult.
            startActivityForResult<SelectPhotoDialog>(1)
        }

        tv_sex.setOnClickListener {
            SexDialog.show(this.supportFragmentManager, object : StringCallback {
                override fun onResult(rst: String) {
                    tv_sex.text = rst
                    // That label becomes gender 1 and any other result becomes 2; the view changes
                    // before the request, so a failed save still shows the new value.
                    updateInfo(null, if (rst == "男") 1 else 2, null)
                }
            })
        }
        tv_birth.setOnClickListener {
            // A new dialog is built on each tap, and only onOk updates the view and saves.
            val dialog = ChooseBirthDialog()
            dialog.setCallback(object : ChooseBirthDialog.Callback {
                override fun onOk(s: String) {
                    tv_birth.text = s
                    // The string from the dialog is sent unchanged as the birthday.
                    updateInfo(null, null, s)
                }
            })
            dialog.show(supportFragmentManager, "birth")
        }

        // Page number 4 is fetched from the server, and its URL opens in H5Activity.
        tv_unregister.setOnClickListener {
            HttpManager.getH5(4)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {
                        override fun onSuccess(msg: String?, data: String?) {
                            // A null URL opens nothing, but the dialog is still dismissed.
                            if (data != null) startActivity<H5Activity>("title" to "注销账号", "url" to data)
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            when (code) {
                            //登录失效
                                700, 600 -> {
                                    SPUtils.instance()
                                            .remove("token")
                                            .remove("userId")
                                            .apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                }

                                else -> super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }
        tv_logout.setOnClickListener {
            val dialog = TipDialog()
            // The confirmation text reaches the dialog through its arguments bundle.
            dialog.arguments = bundleOf("msg" to "确认退出当前账号吗？")
            dialog.setCallback(object : TipDialog.OnClickCallback {
                override fun onOk() {
                    myToast("退出成功")
                    // Only the token is removed here, unlike the error branches, which also remove
                    // userId.
                    SPUtils.instance().remove("token").apply()
                    (application as WeparkApplication).exit()
                    startActivity<LoginActivity>()
                }

                override fun onCancel() {

                }
            })
            // Shown with showAllowingStateLoss, which tolerates showing after the state has been
            // saved.
            dialog.showAllowingStateLoss(supportFragmentManager, "unregister")
        }

        tv_privacy_rule.clickDelay {
            HttpManager.getH5(2)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {
                        override fun onSuccess(msg: String?, data: String?) {
                            // Request code 1, the same code the avatar picker uses, so its result
                            // also reaches onActivityResult.
                            if (data != null) startActivityForResult<H5Activity>(1, "title" to "隐私协议", "url" to data, "mustRead" to false)
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            when (code) {
                            //登录失效
                                700, 600 -> {
                                    SPUtils.instance()
                                            .remove("token")
                                            .remove("userId")
                                            .apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                }

                                else -> super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }

        tv_user_rule.clickDelay {
            HttpManager.getH5(1)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<String>(this) {
                        override fun onSuccess(msg: String?, data: String?) {
                            // Request code 2, with mustRead false, like the privacy page.
                            if (data != null) startActivityForResult<H5Activity>(2, "title" to "用户协议", "url" to data, "mustRead" to false)
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            when (code) {
                            //登录失效
                                700, 600 -> {
                                    SPUtils.instance()
                                            .remove("token")
                                            .remove("userId")
                                            .apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                }

                                else -> super.onError(code, msg)
                            }
                            dismissDialog()
                        }
                    })
        }
        tv_pwd.setOnClickListener {
            // Opens RegisterActivity with type 3.
            startActivity<RegisterActivity>("type" to 3)
        }
        // Opens the fixed web address through ACTION_VIEW, letting the system choose an app to
        // show it.
        tv_app_num.setOnClickListener {
            val intent= Intent()
            intent.data=Uri.parse("https://beian.miit.gov.cn/#/Integrated/index")
            intent.action="android.intent.action.VIEW"
            startActivity(intent)
        }
    }

    /**
     * Starts false and is set only by successful profile or avatar saves.
     */
    var isUpdate = false
    /**
     * The request code is not checked, so any OK result that carries data is treated as a chosen
     * photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            // The path extra is force-unwrapped, then compressed, and the callback receives the
            // resulting path.
            data.getStringExtra("path")!!.uploadWithCompress(this, object : StringCallback {
                override fun onResult(rst: String) {
                    // The compressed file's path is what gets uploaded.
                    HttpManager.uploadImage(rst)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<Any?>(this@UserInfoActivity) {
                                override fun onSuccess(msg: String?, data: Any?) {
                                    myToast("修改成功")
                                    // The avatar view shows the local compressed file, and only
                                    // after the server accepts it.
                                    iv_avatar.setImageURI(rst)
                                    isUpdate = true
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean = true

                                override fun onError(code: Int, msg: String) {
                                    when (code) {
                                    //登录失效
                                        700, 600 -> {
                                            SPUtils.instance()
                                                    .remove("token")
                                                    .remove("userId")
                                                    .apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        }

                                        else -> super.onError(code, msg)
                                    }
                                    dismissDialog()
                                }
                            })
                }
            })
        }
    }

    /**
     * Name edits are saved only when code 100 arrives, not on each keystroke.
     */
    @Subscribe
    fun onHideKeyboard(e: BaseEvent) {
        if (e.code == 100) {
            et_name.clearFocus()
            // The whole current text is sent as the name, with gender and birthday left as null.
            updateInfo(et_name.text.toString(), null, null)
        }
    }

    /**
     * Registering here pairs with unregistering in onPause, so events reach this screen only while
     * it is resumed.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }
    override fun onBackPressed() {
        // EmptyEvent(3) is posted only if something was saved during this visit.
        if(isUpdate) EventBus.getDefault().post(EmptyEvent(3))
        super.onBackPressed()
    }

}
