/*
 * Shows the participants returned by HttpManager.listOfStu in a RecyclerView. The user can delete
 * a row after confirming in a TipDialog, or open AddStudentActivity to add one. One ArrayList is
 * shared with StuManageAdapter, so each network result is written into that list and then followed
 * by notifyDataSetChanged. initView does the first load, and a RESULT_OK coming back from any
 * launched activity reloads the list. Both network subscribers handle codes 700 and 600 the same
 * way: they clear the stored token and userId, exit the application and start LoginActivity.
 */
package com.garbenor.wepark.ui.discovery

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.garbenor.wepark.ui.discovery.adapter.StuManageAdapter
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 *describe : 学生管理
 */
class StudentManageActivity :TransparentStatusBarActivity() {

    /**
     * The adapter renders this same instance, so change its contents in place and never reassign
     * it, or the adapter keeps showing the old list.
     */
    private val list : ArrayList<Student> = ArrayList()
    private val adapter = StuManageAdapter(list)

    override fun setContentView(): Int {
        return R.layout.activity_stu_manage
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_add_student)
            .setOnClickListener {
                // Request code 2 and the extra type=2 are passed as they stand; onActivityResult
                // checks only the result code, not the request code.
                startActivityForResult<AddStudentActivity>(2, "type" to 2)
            }
        adapter.setDelCallback(object :StringCallback{
            // rst carries the row position as text and is parsed with toInt when OK is pressed, so
            // a non-numeric value throws NumberFormatException.
            override fun onResult(rst: String) {
                val tipDialog = TipDialog()
                tipDialog.arguments = bundleOf("msg" to "是否确认删除该人员？")
                tipDialog.setCallback(object :TipDialog.OnClickCallback{
                    override fun onOk() {
                        HttpManager.delParticipant(list[rst.toInt()].id?:"", list[rst.toInt()].isStudent)
                            .defaultScheduler().subscribe(
                                object : ResultDataSubscriber<Any>(this@StudentManageActivity){
                                    override fun onSuccess(msg: String?, data: Any?) {
                                        // Marks this screen's result as changed so the caller can
                                        // refresh, and removes the row locally instead of
                                        // reloading from the server.
                                        setResult(Activity.RESULT_OK)
                                        list.removeAt(rst.toInt())
                                        adapter.notifyDataSetChanged()
                                        dismissDialog()

                                    }

                                    override fun isShowToast(): Boolean {
                                        return true
                                    }
                                    override fun onError(code: Int, msg: String) {
                                        // Codes 700 and 600 skip the default error handling and
                                        // send the user back to login after the stored token and
                                        // userId are removed.
                                        if (code == 700||code == 600) {
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        } else {
                                            super.onError(code, msg)
                                        }
                                        dismissDialog()
                                    }
                                }
                            )
                    }
                    override fun onCancel() {
                    }
                })
                tipDialog.showAllowingStateLoss(supportFragmentManager, "del")
            }
        })

    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_student).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_student).adapter = adapter
        // The first load runs here, after the adapter is attached, so its result has a
        // RecyclerView to notify.
        getStudent()
    }

    fun getStudent() {
        HttpManager.listOfStu(3, null)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Student>>(this){
                override fun onSuccess(msg: String?, data: List<Student>?) {
                    list.clear()
                    // A null payload leaves the list empty rather than keeping the old rows.
                    list.addAll(data?:ArrayList())
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {
                    if (code == 700||code == 600) {
                        SPUtils.instance().remove("token").remove("userId").apply()
                        (application as WeparkApplication).exit()
                        startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    dismissDialog()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts, so a RESULT_OK from AddStudentActivity or any other launched
        // screen triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            getStudent()
        }
    }
}
