package com.garbenor.wepark.ui.card

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.utils.isValidIdCard
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.garbenor.wepark.R
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.request
import kotlinx.android.synthetic.main.activity_add_member.*

/**
 * Adds a person who may use a card (name, ID number, phone). The person is saved as a student,
 * and the caller (ChooseStudentDialog) finds it again in the list by the three returned extras.
 */
class AddMemberActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.activity_add_member

    override fun initView() {
        setTitle("添加使用者")
    }

    override fun initClick() {
        tv_action.clickDelay {
            // Input is trimmed so stray blanks neither pass the empty check nor change the length
            // of the ID number.
            val name = et_name.text.toString().trim()
            val idCard = et_id_card.text.toString().trim()
            val phone = et_phone.text.toString().trim()
            if (name.isEmpty()) {
                myToast("请输入姓名")
                return@clickDelay
            }
            // Only the 18-digit form carries the birthday and sex read below.
            if (idCard.length != 18 || !idCard.isValidIdCard()) {
                myToast("请输入正确的身份证号")
                return@clickDelay
            }
            if (!phone.isValidPhone()) {
                myToast("请输入正确的手机号")
                return@clickDelay
            }
            // Birthday and sex come from the ID number, as AddStudentActivity takes them: digits
            // 7-14 are yyyyMMdd, and an odd 17th digit means a man (1), even a woman (2).
            val birthday = "${idCard.substring(6, 10)}-${idCard.substring(10, 12)}-${idCard.substring(12, 14)}"
            // For example, a 17th digit of 3 gives 1 and a 4 gives 2. The length check above makes
            // index 16 exist.
            val sex = if (idCard[16].toString().toInt() % 2 == 1) 1 else 2
            // The empty string and the two 0.0 values fill arguments that this form does not ask
            // for.
            HttpManager.addStudent(name, birthday, sex, "", 0.0, 0.0, idCard, phone, null)
                .request(this) { _, _ ->
                    myToast("添加成功")
                    // The result is set only after the server accepts the student, so the caller
                    // never looks up someone who was not saved.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("name", name)
                        putExtra("idCard", idCard)
                        putExtra("phone", phone)
                    })
                    finish()
                }
        }
    }
}
