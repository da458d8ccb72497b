/*
 * Covers adding, editing, choosing and managing people under Robolectric, mostly through the Steps
 * helpers. tab and tap move around by index and label, and forResult takes an activity started for
 * a result. dialog and root reach tagged dialog fragments and their views, and back hands a
 * finished child screen back to its parent. Each test logs in under its own account, so the people
 * it finds are fixed. Results are checked by toast text and by the label：value lines in a window's
 * texts. A parent's list is checked only after its child has been handed back with back.
 */
package com.garbenor.wepark

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garbenor.wepark.Steps.back
import com.garbenor.wepark.Steps.click
import com.garbenor.wepark.Steps.dialog
import com.garbenor.wepark.Steps.forResult
import com.garbenor.wepark.Steps.pickPhoto
import com.garbenor.wepark.Steps.root
import com.garbenor.wepark.Steps.tab
import com.garbenor.wepark.Steps.tap
import com.garbenor.wepark.Steps.toast
import com.garbenor.wepark.Ui.next
import com.garbenor.wepark.Ui.show
import com.garbenor.wepark.Ui.texts
import com.garbenor.wepark.Ui.waitFor
import com.garbenor.wepark.ui.discovery.MyQrCodeActivity
import com.garbenor.wepark.ui.discovery.StudentManageActivity
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.home.ChooseUserActivity
import com.garbenor.wepark.ui.home.JoinMatchActivity
import com.garbenor.wepark.ui.home.MatchActivity
import com.garbenor.wepark.ui.home.MatchDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The people jobs from the app's start: add and edit people, pick them, manage them and their QR codes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class PeopleTest {

    /**
     * Fills every field in the form's order: avatar through pickPhoto, then name. The birth picker
     * is confirmed with tv_sure without changing its preset, and sex with button1. Height 130 and
     * weight 28 are fixed. An empty idCard leaves that field blank, which job43 uses to add a
     * person who is real-named later.
     */
    private fun fill(add: AddStudentActivity, name: String, idCard: String) {
        click(add.findViewById(R.id.iv_avatar))
        pickPhoto(add)
        add.findViewById<EditText>(R.id.et_name).setText(name)
        click(add.findViewById(R.id.tv_birth))
        // The birth and sex pickers are dialog fragments tagged "birth" and "sex". Each must be
        // confirmed through root before the next field is touched.
        click(root(dialog<DialogFragment>(add, "birth")).findViewById(R.id.tv_sure))
        click(add.findViewById(R.id.tv_sex))
        click(root(dialog<DialogFragment>(add, "sex")).findViewById(R.id.button1))
        add.findViewById<EditText>(R.id.et_height).setText("130")
        add.findViewById<EditText>(R.id.et_weight).setText("28")
        add.findViewById<EditText>(R.id.et_id_card).setText(idCard)
    }

    /**
     * Opens people management by its label on tab 3. main stays underneath, so job45 can still tap
     * the my-QR entry on it later.
     */
    private fun manage(main: MainActivity): StudentManageActivity {
        tab(main, 3)
        tap(main, "人员管理")
        return next(main, StudentManageActivity::class.java)
    }

    @Test
    fun job43_addAStudentFromTheCourseTabAndAParticipantThenRealNameIt() {
        val main = Steps.start("13800140003")
        tab(main, 2)
        tap(main, "添加学员")
        // forResult rather than next, because AddStudentActivity is started for a result, and its
        // answer must reach main through back before the list is read.
        val add = forResult(main, AddStudentActivity::class.java)
        fill(add, "王小虎", "510104201903150045")
        show("j43-add-student", add)
        click(add.findViewById(R.id.tv_action))
        assertEquals("添加成功", toast())
        // Handing the add screen back to main lets the new student be saved before management is
        // opened.
        back(main, add)

        val manage = manage(main)
        assertTrue(texts(manage.window.decorView).contains("姓名：王小虎"))
        tap(manage, "添加学员")
        val part = forResult(manage, AddStudentActivity::class.java)
        // This person is added with no ID number, which is what makes the 去实名 link appear for them
        // in management.
        fill(part, "王大虎", "")
        click(part.findViewById(R.id.tv_action))
        assertEquals("添加成功", toast())
        back(manage, part)
        show("j43-manage", manage)
        assertTrue(texts(manage.window.decorView).contains("姓名：王大虎"))

        // 去实名 reopens the same add screen with the person's data, and saving there toasts 修改成功
        // instead of 添加成功.
        tap(manage, "去实名")
        val real = forResult(manage, AddStudentActivity::class.java)
        // Only the ID number is entered here; the rest of the form keeps what was loaded.
        real.findViewById<EditText>(R.id.et_id_card).setText("510104198804020013")
        show("j43-real-name", real)
        click(real.findViewById(R.id.tv_action))
        assertEquals("修改成功", toast())
        back(manage, real)
        show("j43-manage-after", manage)
        assertTrue(texts(manage.window.decorView).contains("身份证号：510104198804020013"))
    }

    @Test
    fun job44_pickParticipantsForACompetitionEditingAndDeletingOne() {
        val main = Steps.start("13800140001")
        Steps.storeMenu(main, "赛事活动")
        val list = next(main, MatchActivity::class.java)
        tap(list, "亲子羽毛球趣味赛")
        val detail = next(list, MatchDetailActivity::class.java)
        click(detail.findViewById(R.id.tv_action))
        val join = next(detail, JoinMatchActivity::class.java)
        click(join.findViewById(R.id.tv_add_student))
        val choose = dialog<DialogFragment>(join, "stu")
        show("j44-choose", join, choose)
        // The add button inside the choose dialog opens ChooseUserActivity for a result. The
        // choose dialog stays on join and is used again at the end.
        click(root(choose).findViewById(R.id.tv_add_student))
        val users = forResult(join, ChooseUserActivity::class.java)
        show("j44-users", users)

        // Rows are found by the text they show, so the lookup does not depend on their order.
        val row = Steps.row(users.window.decorView, "姓名：李大满")
        click(row.findViewById(R.id.iv_edit))
        val edit = dialog<DialogFragment>(users, "edit")
        root(edit).findViewById<EditText>(R.id.et_phone).setText("13800149999")
        show("j44-edit", users, edit)
        click(root(edit).findViewById(R.id.tv_action))
        assertEquals("修改成功", toast())
        // The list reloads after the edit is saved, so the clock is moved before its texts are
        // read.
        Ui.idle(1000)
        assertTrue(texts(users.window.decorView).contains("联系电话：13800149999"))

        // The row is looked up again after the reload, because the earlier row view may now be
        // bound to other data.
        val row2 = Steps.row(users.window.decorView, "姓名：李大满")
        click(row2.findViewById(R.id.iv_check))
        // iv_check on a row opens a 'del' confirmation, and its OK removes the person at once, as
        // the next assertion reads.
        click(root(dialog<DialogFragment>(users, "del")).findViewById(R.id.tv_ok))
        assertFalse(texts(users.window.decorView).contains("姓名：李大满"))
        back(join, users)
        // The time lets join pick up what ChooseUserActivity handed back before the choose dialog
        // is confirmed.
        Ui.idle(1500)
        click(root(choose).findViewById(R.id.tv_action))
        show("j44-join", join)
        // Only the remaining participant is carried onto the join screen; the deleted one must be
        // absent.
        assertTrue(texts(join.window.decorView).contains("姓名：李小满"))
        assertFalse(texts(join.window.decorView).contains("姓名：李大满"))
    }

    @Test
    fun job45_peopleManagementWithEditAndQrThenMyQrCodes() {
        val main = Steps.start("13800140002")
        val manage = manage(main)
        val row = Steps.row(manage.window.decorView, "姓名：赵一诺")
        click(row.findViewById(R.id.iv_qrcode))
        show("j45-qr", manage, dialog(manage, "checkqr"))
        // The QR dialog is dismissed so that, from here on, the only dialog the tag lookups below
        // can find is the edit dialog.
        dialog<DialogFragment>(manage, "checkqr").dismiss()
        click(row.findViewById(R.id.iv_edit))
        val edit = dialog<DialogFragment>(manage, "edit")
        root(edit).findViewById<EditText>(R.id.et_weight).setText("25.5")
        click(root(edit).findViewById(R.id.tv_action))
        assertEquals("修改成功", toast())
        // The row is looked up afresh after the save, then its edit dialog is reopened to read
        // back what was stored.
        click(Steps.row(manage.window.decorView, "姓名：赵一诺").findViewById(R.id.iv_edit))
        show("j45-edit-again", manage, dialog(manage, "edit"))
        // The reopened dialog shows 25.5, so the decimal weight survived the save unchanged.
        assertEquals("25.5", root(dialog(manage, "edit")).findViewById<EditText>(R.id.et_weight).text.toString())

        tap(main, "我的二维码")
        val qr = next(main, MyQrCodeActivity::class.java)
        show("j45-my-qr", qr)
        // The tip text is compared in full, so any change to its wording fails the test.
        assertEquals("入场时请向前台出示学员二维码，二维码每分钟自动刷新。", qr.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertTrue(texts(qr.window.decorView).contains("姓名：赵一诺"))
    }
}
