/*
 * Lists the people returned by listOfStu(2), opens AddStudentActivity to add one, and deletes one
 * after a confirmation dialog. list is shared by the adapter and both network callbacks. A load
 * replaces its contents, a delete removes one entry, and each change is followed by
 * notifyDataSetChanged. A successful delete or add sets RESULT_OK, so the calling screen can tell
 * that the people changed. Error codes 700 and 600 clear the stored token and userId, call the
 * application's exit() and open LoginActivity.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.activity_choose_use.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class ChooseUserActivity : TransparentStatusBarActivity() {

    /**
     * The adapter is handed this same list, so edits made here show after a notify call.
     */
    private val list = ArrayList<Student>()

    private val adapter = StudentAdapter(list,5);

    override fun initClick() {
        tv_add_student.clickDelay {
            // Request code 1 carries type 2. onActivityResult ignores the request code and reacts
            // only to RESULT_OK.
            startActivityForResult<AddStudentActivity>(1,*arrayOf("type" to 2))
        }
        // The adapter reports the row to delete as its position in text form, and rst.toInt()
        // indexes list with it.
        adapter.setDelCallback(object :StringCallback{
            override fun onResult(rst: String) {
                TipDialog().apply {
                    arguments = bundleOf("msg"  to "是否确认删除该人员？")
                    setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            // The index is read when the user confirms and read again in onSuccess
                            // for removeAt. It must still point at the same row when the request
                            // completes.
                            HttpManager.delParticipant(list[rst.toInt()].id ?: "",list[rst.toInt()].isStudent)
                                .defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<Any>(this@ChooseUserActivity) {
                                    override fun onSuccess(msg: String, data: Any?) {
                                        // Only the local list is edited here, not reloaded, but
                                        // the caller is still told that something changed.
                                        setResult(Activity.RESULT_OK)
                                        list.removeAt(rst.toInt())
                                        adapter.notifyDataSetChanged()
                                        dismissDialog()
                                    }

                                    override fun isShowToast() = true
                                    override fun onError(code: Int, msg: String) {
                                        // Both codes are handled as a lost login. Other codes get
                                        // the superclass's handling, and isShowToast is true.
                                        if(code==700||code==600){
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        }else{
                                            super.onError(code, msg)
                                        }
                                        // Runs on both error paths, as in onSuccess.
                                        dismissDialog()
                                    }
                                })
                        }
                        override fun onCancel() {}
                    })
                }.showAllowingStateLoss(supportFragmentManager, "del")
            }
        })
    }


    override fun setContentView() = R.layout.activity_choose_use

    override fun initView() {
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = adapter
        // The first load runs after the RecyclerView has its adapter, so the refresh lands on the
        // visible list.
        getUser_2();
    }

    /**
     * Replaces the whole list instead of appending, so reloading after an add does not duplicate
     * rows.
     */
    fun getUser_2() {
        HttpManager.listOfStu(2)
                .defaultScheduler()
                .subscribe(
                        object : ResultDataSubscriber<List<Student>>(this) {
                            override fun onSuccess(msg: String, data: List<Student>?) {
                                list.clear()
                                // A null body leaves the list empty.
                                list.addAll(data ?: arrayListOf())
                                adapter.notifyDataSetChanged()
                                dismissDialog()
                            }

                            override fun isShowToast() = true
                            override fun onError(code: Int, msg: String) {
                                if(code==700||code==600){
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                }else{
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any RESULT_OK reloads the list and passes RESULT_OK upward. Other results, such as a
        // cancelled add, leave the list as it is.
        if(resultCode==Activity.RESULT_OK){
            getUser_2()
            setResult(Activity.RESULT_OK)
        }
    }
}
