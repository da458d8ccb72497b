/*
 * Shows the user's participants in a selectable list, lets them add one through AddStudentActivity
 * or delete one after a confirmation dialog, and returns the chosen stuId to the caller. The list
 * and the adapter's checked id are the shared state: initView preselects from the "currentStu"
 * extra and then loads, row taps change checked, and tv_action finishes with it. Deletions and
 * reloads change the same list in place and then notify the adapter. On error codes 700 or 600,
 * from either request, the stored token and userId are cleared, the app exits and the login screen
 * opens.
 */
package com.garbenor.wepark.ui.course

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.course.adapter.SwitchStudentAdapter
import com.garbenor.wepark.ui.home.AddStudentActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SwitchStudentActivity: TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_choose_use
    }

    /**
     * The adapter is built on this same list instance, so clearing, adding or removing here
     * followed by notifyDataSetChanged is how rows are refreshed.
     */
    private val list = arrayListOf<Student>()
    private val adapter = SwitchStudentAdapter(list)

    override fun initView() {
        findViewById<TextView>(R.id.tv_1).gone()
        findViewById<TextView>(R.id.tv_action).visible()
        findViewById<RecyclerView>(R.id.rv_student).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_student).adapter = adapter
        // An empty string means nothing is selected, which tv_action later rejects with a toast.
        adapter.checked = intent.getStringExtra("currentStu") ?: ""
        getStudents()
    }
    override fun initClick() {
        val tv_add_student = findViewById<TextView>(R.id.tv_add_student)
        tv_add_student.clickDelay {
            // onActivityResult does not check request code 1; any RESULT_OK reloads the list.
            startActivityForResult<AddStudentActivity>(1,Pair("type",1))
        }

        // Selection is tracked by stuId rather than position, so it survives the reordering done
        // in getStudents; a null stuId clears the selection.
        adapter.setOnItemClickListener { _, position ->
            adapter.checked = list[position].stuId ?: ""
            adapter.notifyDataSetChanged()
        }
        adapter.setDelCallback(object : StringCallback{
            // rst carries the row position as a string, and each toInt call below uses it as an
            // index into list.
            override fun onResult(rst: String) {
                TipDialog().apply {
                    arguments = bundleOf("msg" to "是否确认删除该人员？")
                    setCallback(object : TipDialog.OnClickCallback{
                        override fun onOk() {
                            // The server call takes the row's id, or an empty string if it is
                            // null, and its isStudent flag.
                            HttpManager.delParticipant(list[rst.toInt()].id ?: "",list[rst.toInt()].isStudent).defaultScheduler().subscribe(object : ResultDataSubscriber<Any>(this@SwitchStudentActivity){
                                override fun onSuccess(msg: String?, data: Any?) {
                                    // On success the row is dropped locally at the same position
                                    // instead of reloading from the server.
                                    list.removeAt(rst.toInt())
                                    adapter.notifyDataSetChanged()
                                    dismissDialog()
                                }

                                override fun onError(code: Int, msg: String) {
                                    when(code){
                                        700,600 -> {
                                            SPUtils.instance().remove("token").remove("userId").apply()
                                            (application as WeparkApplication).exit()
                                            startActivity<LoginActivity>()
                                        }
                                        else -> super.onError(code, msg)
                                    }
                                    // The dialog is dismissed whichever error branch ran.
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }
                            })
                        }
                        override fun onCancel() {}
                    })
                }.showAllowingStateLoss(supportFragmentManager,"del")

            }

        })

        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Confirming with no selection only shows a toast and keeps the screen open.
            if (adapter.checked.isEmpty()){
                myToast("请选择运动营成员")
            }else{
                myToast("切换成功")
                // The caller receives the selected stuId under the "stuId" key.
                val data = Intent().putExtra("stuId",adapter.checked)

                setResult(Activity.RESULT_OK,data)
                finish()
            }
        }
    }



    /**
     * Called on start and after a participant is added; each success replaces the whole list.
     */
    fun getStudents(){
        HttpManager.listOfStu()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Student>>(this@SwitchStudentActivity){
                override fun onSuccess(msg: String?, data: List<Student>?) {
                    // Clearing first keeps repeated loads from duplicating rows.
                    list.clear()
                    // entries with isNot == 1 are listed first
                    list.addAll(data?.filter { it.isNot == 1 } ?: listOf())
                    // Entries with any other isNot value follow in server order; e.g. [A(0), B(1),
                    // C(1)] becomes [B, C, A].
                    list.addAll(data?.filter { it.isNot != 1 } ?: listOf())
                    adapter.notifyDataSetChanged()
                    dismissDialog()
                }
                override fun onError(code: Int, msg: String) {
                    when(code){
                        700,600->{
                            SPUtils.instance().remove("token").remove("userId").apply()
                            (application as WeparkApplication).exit()
                            startActivity<LoginActivity>()
                        }
                        else -> super.onError(code, msg)
                    }
                    dismissDialog()
                }
                override fun isShowToast(): Boolean {
                    return true
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK){
            getStudents()
            // The result is marked OK without data, so if the user then backs out the caller still
            // gets RESULT_OK, but with no stuId extra.
            setResult(Activity.RESULT_OK)
        }
    }
}
