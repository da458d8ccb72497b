/*
 * Provides one form for adding or editing a person, with its layout and its submit logic both
 * chosen by the integer "type" extra. initView sets the title, the required-field markers, which
 * views are shown and the prefilled values for that type. initClick wires the photo picker, the
 * birthday and sex dialogs, and the submit button, which validates the fields and then calls
 * HttpManager.addParticipant, editParticipant or addStudent. The avatar field is shared state: it
 * is filled when a student is edited or after onActivityResult uploads a picked photo, and the
 * submit reads it. Every request handler closes the screen with RESULT_OK on success, and on error
 * code 700 or 600 it clears the stored token and userId and opens login.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidIdCard
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.ChooseBirthDialog
import com.garbenor.wepark.dialog.SelectPhotoDialog
import com.garbenor.wepark.dialog.SexDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.uploadWithCompress
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_add_student.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 *添加成员
 */
class AddStudentActivity : TransparentStatusBarActivity() {
    /**
     * Values for the "type" extra. initView and the submit branch both switch on them; TYPE_COURSE
     * and TYPE_EDIT_STUDENT share the final addStudent branch of the submit.
     */
    companion object {
        const val TYPE_COURSE = 1
        const val TYPE_ADD_MATCH = 2
        const val TYPE_EDIT_MATCH = 3
        const val TYPE_EDIT_STUDENT =4//修改学生信息
        const val TYPE_ADD_WORLD =5
        const val TYPE_EDIT_WORLD =6
    }

    /**
     * Falls back to 1 (TYPE_COURSE) when the extra is absent; being lazy, it is read from the
     * intent on first use.
     */
    private val type by lazy { intent.getIntExtra("type", 1) }
    /**
     * May be null, for example when adding; every read below goes through a safe call, so a
     * missing user leaves fields blank rather than failing.
     */
    private val user by lazy { intent.getParcelableExtra<Student>("user") }
    /**
     * URL of the current head image: preset from the student when editing, replaced after an
     * upload; empty means none chosen, which the submit rejects while iv_avatar is visible.
     */
    var avatar = ""
    /**
     * Set only by the 1024 result in onActivityResult, to true when all-files storage access is
     * still not granted.
     */
    private var isRefused = false
    override fun setContentView(): Int = R.layout.activity_add_student
    /**
     * Adjusts the shared layout per type; a type with no branch here keeps the layout's defaults.
     */
    override fun initView() {
        when (type) {
            // Course sign-up only marks the ID card title as required with a leading icon.
            TYPE_COURSE -> {
                tv_id_title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.ic_must,
                    0,
                    0,
                    0
                )
            }
            // Adding a participant shows a calendar icon on the birthday field; the ID card title
            // is not marked required, matching the optional ID in the submit.
            TYPE_ADD_MATCH -> {
                setTitle("添加人员")
                tv_birth.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.calender,
                    0
                )
            }
            // Adding a world participant marks both tv_2 and the ID card title as required, since
            // the submit requires phone and ID card for this type.
            TYPE_ADD_WORLD -> {
                setTitle("添加人员")
                tv_birth.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.calender,
                    0
                )
                tv_2.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.ic_must,
                    0,
                    0,
                    0
                )
                tv_id_title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.ic_must,
                    0,
                    0,
                    0
                )
            }
            // Editing a world participant hides the avatar and cl_add, then shows the stored name,
            // birthday and sex read-only, so only the remaining fields can change.
            TYPE_EDIT_WORLD->{
                setTitle("人员管理")
                // With iv_avatar gone, the submit's avatar check is skipped for this type.
                gone(iv_avatar)
                gone(cl_add)
                tv_birth.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.calender,
                    0
                )
                tv_id_title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.ic_must,
                    0,
                    0,
                    0
                )
                et_name.setText(user?.name)
                tv_birth.text = user?.birthday
                // Gender 1 shows 男; any other value, including a null user, shows 女.
                tv_sex.text = if (user?.gender == 1) "男" else "女"
                et_name.isEnabled=false
                tv_birth.isEnabled=false
                tv_sex.isEnabled=false
            }
            // Like TYPE_EDIT_WORLD but the prefilled name, birthday and sex stay editable and the
            // ID title is not marked.
            TYPE_EDIT_MATCH -> {
                setTitle("选择人员")
                gone(iv_avatar)
                gone(cl_add)
                tv_birth.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.calender,
                    0
                )
                et_name.setText(user?.name)
                tv_birth.text = user?.birthday
                tv_sex.text = if (user?.gender == 1) "男" else "女"
            }
            // Editing a student reads the stu* fields and sex rather than name and gender, and
            // keeps the avatar visible.
            TYPE_EDIT_STUDENT -> {
                tv_id_title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.mipmap.ic_must,
                    0,
                    0,
                    0
                )
                setTitle("修改运动营成员信息")
                // Seeding avatar from the existing head image lets the student be saved without
                // uploading a new photo.
                avatar=user?.stuHeadImg?:""
                iv_avatar.setImageURI(avatar)
                et_name.setText(user?.stuName)
                tv_birth.text = user?.birthday
                tv_sex.text = if (user?.sex == 1) "男" else "女"
                et_height.setText(user?.stuHeight.toString())
                et_weight.setText(user?.stuWeight.toString())
                et_phone.setText(user?.stuPhone)
                et_id_card.setText(user?.idCard)
            }

        }
    }

    /**
     * Every listener uses clickDelay rather than a plain click listener.
     */
    override fun initClick() {
        iv_avatar.clickDelay {
            // Opens the photo picker with request code 1; its result arrives in the data branch of
            // onActivityResult.
            startActivityForResult<SelectPhotoDialog>(1)
        }
        tv_birth.clickDelay {
            // The dialog's onOk writes the chosen date string straight into tv_birth, which the
            // submit then reads as text.
            ChooseBirthDialog().apply {
                setCallback(object : ChooseBirthDialog.Callback {
                    override fun onOk(s: String) {
                        this@AddStudentActivity.tv_birth.text = s
                    }
                })
            }.show(
                supportFragmentManager,
                "birth"
            )
        }
        // SexDialog hands back the label text; the submit later maps exactly 男 to 1 and anything
        // else to 2.
        tv_sex.clickDelay {
            SexDialog.show(supportFragmentManager, object : StringCallback {
                override fun onResult(rst: String) {
                    tv_sex.text = rst
                }
            })
        }
        // Checks run in a fixed order (avatar, name, birthday, sex, height, weight, then per-type
        // rules); the first failure shows a toast and returns without any request.
        tv_action.clickDelay {
            // The avatar is only required while its view is visible, so the two edit-participant
            // types never hit this check.
            if (iv_avatar.visibility == View.VISIBLE && avatar.isEmpty()) {
                myToast("请上传头像")
                return@clickDelay
            }
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                myToast("请输入成员姓名")
                return@clickDelay
            }
            val birth = tv_birth.text.toString()
            if (birth.isEmpty()) {
                myToast("请选择生日")
                return@clickDelay
            }
            val sex = tv_sex.text.toString()
            if (sex.isEmpty()) {
                myToast("请选择性别")
                return@clickDelay
            }
            val height = et_height.text.toString()
            val h = if (type != TYPE_EDIT_MATCH && type != TYPE_EDIT_WORLD) {
                if (height.isEmpty()) {
                    myToast("请填写身高")
                    return@clickDelay
                }
                try {
                    height.toDouble()
                } catch (e: Exception) {
                    myToast("身高输入有误")
                    return@clickDelay
                }
            } else {
                0.0
            }
            val weight = et_weight.text.toString()
            // Same rule as height: required and numeric except for the two edit-participant types,
            // which send 0.0.
            val w= if (type != TYPE_EDIT_MATCH && type!=TYPE_EDIT_WORLD) {
                if (weight.isEmpty()) {
                    myToast("请填写体重")
                    return@clickDelay
                }
                try {
                    weight.toDouble()
                } catch (e: Exception) {
                    myToast("体重输入有误")
                    return@clickDelay
                }
            } else {
                0.0
            }
            val idCard = et_id_card.text.toString()
            val phone = et_phone.text.toString()
            // From here each type builds its own request; only the shared validation above is
            // common to all.
            when (type) {
                TYPE_ADD_MATCH -> {
                    // For this type the phone is optional but must be valid when entered, and the
                    // ID card is optional.
                    if (phone.isNotEmpty() && !phone.isValidPhone()) {
                        myToast("请输入正确的手机号")
                        return@clickDelay
                    }
                    // A valid ID card overrides the picked birthday: characters 6 to 13 are split
                    // into year, month and day, so an ID whose characters 6 to 13 read 20100315
                    // gives "2010-03-15"; otherwise the picked date is used.
                    val birthday = if (idCard.isValidIdCard()) //自动填入生日
                        "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(
                            12,
                            14
                        )}"
                    else
                        birth
                    // Exactly 男 maps to 1; any other text maps to 2.
                    val gender = if (sex == "男") 1 else 2
                    // Blank ID card and phone are sent as null instead of empty strings.
                    HttpManager.addParticipant(avatar, name, birthday, gender, h, w, idCard.ifEmpty { null }, phone.ifEmpty { null })
                        .defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                            override fun onSuccess(msg: String?, data: Any?) {
                                myToast("添加成功")
                                // The result is set before finish so the caller that started this
                                // screen sees RESULT_OK.
                                setResult(Activity.RESULT_OK)
                                finish()
                                this@AddStudentActivity.dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true
                            override fun onError(code: Int, msg: String) {
                                // 700 and 600 end the session: the saved token and userId are
                                // removed, the app's exit runs and login opens; other codes go to
                                // the superclass handling. The dialog is dismissed on both paths.
                                if (code == 700 || code == 600) {
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                } else
                                    super.onError(code, msg)
                                this@AddStudentActivity.dismissDialog()
                            }
                        })

                }

                // Editing a participant requires a valid ID card, and the birthday sent is always
                // taken from it, ignoring tv_birth.
                TYPE_EDIT_MATCH -> {
                    if (!idCard.isValidIdCard()) {
                        myToast("请输入正确的身份证号")
                        return@clickDelay
                    }
                    val birthday =
                        "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(
                            12,
                            14
                        )}"
                    // The participant's stored avatar is sent, because the avatar view is hidden
                    // for this type and never uploads.
                    val newAvatar = user?.avatar ?: ""
                    val id = user?.id?:""
                    val gender = if (sex == "男") 1 else 2
                    HttpManager.editParticipant(
                        newAvatar,
                        id,
                        null,
                        null,
                        null,
                        name,
                        idCard,
                        gender,
                        birthday,
                        user?.isStudent
                    ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            myToast("修改成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                            this@AddStudentActivity.dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true
                        override fun onError(code: Int, msg: String) {
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else
                                super.onError(code, msg)
                            this@AddStudentActivity.dismissDialog()
                        }
                    })
                }

                // Adding a world participant requires both a valid phone and a valid ID card, and
                // the birthday always comes from the ID card.
                TYPE_ADD_WORLD -> {
                    if (!phone.isValidPhone()) {
                        myToast("请输入正确的手机号")
                        return@clickDelay
                    }
                    if (!idCard.isValidIdCard()) {
                        myToast("请输入正确的身份证号")
                        return@clickDelay
                    }
                    val birthday =
                        "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(
                            12,
                            14
                        )}"
                    val gender = if (sex == "男") 1 else 2
                    // Height, weight and the uploaded avatar are sent with the person's details;
                    // avatar is non-empty here because the visible avatar view was checked above.
                    HttpManager.addParticipant(avatar,name,birthday,gender,h,w,idCard.ifEmpty { null },phone.ifEmpty { null }).defaultScheduler().subscribe(object :ResultDataSubscriber<Any>(this){
                        override fun onSuccess(msg: String?, data: Any?) {
                            myToast("添加成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                            this@AddStudentActivity.dismissDialog()
                        }

                        override fun isShowToast(): Boolean =true
                        override fun onError(code: Int, msg: String) {
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else
                                super.onError(code, msg)
                            this@AddStudentActivity.dismissDialog()
                        }
                    })
                }
                // Same request as TYPE_EDIT_MATCH, with the stored avatar and a birthday derived
                // from the ID card.
                TYPE_EDIT_WORLD->{
                    if (!idCard.isValidIdCard()) {
                        myToast("请输入正确的身份证号")
                        return@clickDelay
                    }
                    val birthday =
                        "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(
                            12,
                            14
                        )}"
                    val newAvatar = user?.avatar ?: ""
                    val id = user?.id?:""
                    val gender = if (sex == "男") 1 else 2
                    HttpManager.editParticipant(
                        newAvatar,
                        id,
                        null,
                        null,
                        null,
                        name,
                        idCard,
                        gender,
                        birthday,
                        user?.isStudent
                    ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            myToast("修改成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                            this@AddStudentActivity.dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true
                        override fun onError(code: Int, msg: String) {
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else
                                super.onError(code, msg)
                            this@AddStudentActivity.dismissDialog()
                        }
                    })
                }

                else -> {
                    // Reached for TYPE_COURSE, TYPE_EDIT_STUDENT and any unlisted type; all of
                    // them require a valid ID card.
                    if (!idCard.isValidIdCard()) {
                        myToast("请输入正确的身份证号")
                        return@clickDelay
                    }
                    val birthday =
                        "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(
                            12,
                            14
                        )}"
                    val gender = if (sex == "男") 1 else 2
                    // One call serves both adding and editing a student: only TYPE_EDIT_STUDENT
                    // passes the student's stuId as the last argument, every other type passes
                    // null.
                    HttpManager.addStudent(
                        name,
                        birthday,
                        gender,
                        avatar,
                        h,
                        w,
                        idCard.ifEmpty { null },
                        phone.ifEmpty { null },
                        if (type == TYPE_EDIT_STUDENT) user?.stuId else null
                    ).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            // The toast text follows the type, so an edit reports 修改成功 and an add
                            // reports 添加成功.
                            myToast(if (type == TYPE_EDIT_STUDENT) "修改成功" else "添加成功")
                            // Only this branch posts the integer 8 on the default EventBus, so
                            // subscribers to Int events learn a student was saved.
                            EventBus.getDefault().post(8)
                            setResult(Activity.RESULT_OK)
                            finish()
                            this@AddStudentActivity.dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true
                        override fun onError(code: Int, msg: String) {
                            if (code == 700 || code == 600) {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            } else
                                super.onError(code, msg)
                            this@AddStudentActivity.dismissDialog()
                        }
                    })
                }
            }


        }
    }

    /**
     * Handles both the storage-permission screen and photo picks; the request code is checked only
     * for 1024.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On Android R and later, a RESULT_OK from request 1024 records whether all-files access
        // is still missing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            isRefused = !Environment.isExternalStorageManager()
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            // Any other RESULT_OK with data is treated as a picked photo; a missing "path" extra
            // throws because of the non-null assertion.
            val path = data.getStringExtra("path")!!
            // The photo is compressed and uploaded; the callback stores the returned URL in avatar
            // and shows it, which then satisfies the submit's avatar check.
            uploadWithCompress(path,
                this@AddStudentActivity,
                object : StringCallback {
                    override fun onResult(url: String) {
                        avatar = url
                        iv_avatar.setImageURI(avatar)
                    }
                })
        }
    }

}
