/*
 * A bottom-anchored dialog where the user builds a list of students to buy a card for, sees a
 * total of the per-student fee times the list size, and must tick an agreement box before
 * confirming. The fee, the preselected students and the agreement entries arrive in the arguments
 * bundle and are read lazily. One mutable list is shared by the adapter, the delete callback, the
 * ChooseStudentDialog result and onActivityResult, and each change to it is followed by an adapter
 * refresh and a price update. Confirming passes the list to the callback and dismisses. Server
 * codes 700 or 600 clear the stored login and open the login screen.
 */
package com.garbenor.wepark.dialog

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.showAllowingStateLoss
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.AgreementSetting
import com.garbenor.wepark.network.entity.CardDescriptionBean
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.H5Activity
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.interfaces.StringCallback
import kotlinx.android.synthetic.main.dialog_buy_card.*
import org.jetbrains.anko.startActivity

class BuyCardDialog : BaseDialogFragment() {
    override fun setGravity(): Int = Gravity.BOTTOM
    interface ResultCallback {
        fun checked(list: List<Student>)
    }


    companion object {
        /**
         * The fee, students and rules go into the arguments bundle, while the callback is only
         * assigned to the instance field.
         */
        fun show(
            fm: FragmentManager,
            d: Double,
            students: ArrayList<Student>,//传入以选中的
            rule: ArrayList<AgreementSetting>,
            callback: ResultCallback
        ) {
            BuyCardDialog().apply {
                arguments = bundleOf("money" to d, "checked" to students, "rule" to rule)
                this.callback = callback
            }.showAllowingStateLoss(fm, "buy")
        }
    }

    private val checked: ArrayList<Student>? by lazy {
        arguments?.getParcelableArrayList<Student>("checked")
    }
    /**
     * Fee per student, defaulting to 0.0 without arguments; for example, 3 students at 25.0 show
     * as "¥75.00".
     */
    private val money: Double by lazy { arguments?.getDouble("money") ?: 0.0 }  //报名费
    private val rules: ArrayList<AgreementSetting> by lazy {
        arguments?.getParcelableArrayList("rule") ?: ArrayList<AgreementSetting>()
    }
    /**
     * Wraps each agreement name in 《》 so the names can be joined into the consent sentence and
     * located again for the click spans.
     */
    private val rule: List<String> by lazy { rules.map { "《${it.agreementName}》" } }

    var callback: ResultCallback? = null


    private val list = ArrayList<Student>()
    /**
     * The adapter holds this same list instance, so changes to list appear once
     * notifyDataSetChanged is called.
     */
    private val adapter: StudentAdapter by lazy {
        StudentAdapter(
            list,
            8
        )
    }

    override fun initView() {
        rv_student.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BuyCardDialog.adapter
        }

        // Seeds the working list from the preselected students; a missing or null entry leaves it
        // empty.
        list.addAll(checked ?: ArrayList())
        adapter.notifyDataSetChanged()

        adapter.setDelCallback(object : StringCallback {
            override fun onResult(rst: String) {
                // The adapter reports the row position as a string, which is parsed back to an
                // index; non-numeric text makes toInt throw.
                list.removeAt(rst.toInt())
                adapter.notifyDataSetChanged()
                tv_price.text = "¥%.2f".format(money * list.size)
            }
        })

        tv_add_student.clickDelay {
            // The chooser's result replaces the whole list; inside checked, `list` is the
            // chooser's parameter, whose size equals the refilled list.
            ChooseStudentDialog.show(childFragmentManager,4,list,object :ChooseStudentDialog.ResultCallback{
                override fun checked(list: List<Student>) {
                    this@BuyCardDialog.list.clear()
                    this@BuyCardDialog.list.addAll(list)
                    adapter.notifyDataSetChanged()
                    tv_price.text = "¥%.2f".format(money * list.size)
                }
            })
        }
        // The selected state of tv_1 serves as the agreement checkbox that the confirm button
        // reads.
        tv_1.setOnClickListener {
            tv_1.isSelected = !tv_1.isSelected
        }

        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }

        tv_action.setOnClickListener {
            // An empty list is rejected first, so the agreement prompt only appears once at least
            // one student is chosen.
            if (list.isEmpty()) {
                myToast("至少选择一个成员")
                return@setOnClickListener
            }
            if (!tv_1.isSelected) {
                myToast("请阅读并同意${rule.map { it }.joinToString("")}")
                return@setOnClickListener
            }
            callback?.checked(list)
            dismissAllowingStateLoss()
        }

        // With two agreements A and B, text is the 7-character prefix 我已阅读并同意 followed by 《A》《B》.
        val text = "我已阅读并同意${rule.map { it }.joinToString("")}"
        val spanBuilder = SpanBuilder(text)
        rule.forEachIndexed {  index,r->
            spanBuilder.clickSpan(text.indexOf(r), text.indexOf(r) + r.length, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The agreement's content is passed as the url extra, and its name as the page
                    // title.
                    requireActivity().startActivity<H5Activity>(Pair("title", rules[index].agreementName), Pair("url", rules[index].agreementContent))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#106EE9")
                    ds.isUnderlineText = false
                }
            })
        }
        tv_rule.movementMethod = LinkMovementMethod.getInstance()
        // Colours indices 0 to 7, which is exactly the 7-character prefix before the first
        // agreement name.
        tv_rule.text = spanBuilder.color(requireContext(), 0, 7, R.color.textColor).build()

        tv_price.text = "¥%.2f".format(money * list.size)
        // The host must be a TransparentStatusBarActivity, since it is used both as the
        // subscriber's activity and to dismiss its loading dialog.
        val activity = requireActivity() as TransparentStatusBarActivity
        HttpManager.getContentForStudent().defaultScheduler()
            .subscribe(object : ResultDataSubscriber<CardDescriptionBean>(activity) {
                override fun onSuccess(msg: String?, data: CardDescriptionBean?) {
                    tv_tip.text = Html.fromHtml(data?.selectUserRemark)
                    activity.dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // For code 700 or 600 the token and userId are removed, the application exits
                    // and the login screen starts; other codes fall back to the default handling,
                    // and the loading dialog is dismissed on both paths.
                    if (code == 700 || code == 600) {
                        SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .apply()
                        (activity.application as WeparkApplication).exit()
                        activity.startActivity<LoginActivity>()
                    } else {
                        super.onError(code, msg)
                    }
                    activity.dismissDialog()
                }
            })
    }

    override fun setContentView(): Int {
        return R.layout.dialog_buy_card
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 2 with RESULT_OK and a non-null Intent carrying the new
        // student's details.
        if (resultCode != RESULT_OK || requestCode != 2 || data == null) return
        //添加新学生
        val name = data.getStringExtra("name")
        val idCard = data.getStringExtra("idCard")
        val phone = data.getStringExtra("phone")
        val activity = requireActivity() as BaseActivity
        // Reloads the student list and appends the first entry whose name, ID card and phone all
        // match the returned values; if none matches, the list is unchanged but the adapter and
        // price are still refreshed.
        HttpManager.listOfStu(4, 1)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Student>>(activity) {
                override fun onSuccess(msg: String?, data: List<Student>?) {
                    data?.find {
                        it.stuName == name && it.idCard == idCard && it.stuPhone == phone
                    }?.let {
                        list.add(it)
                    }
                    adapter.notifyDataSetChanged()
                    tv_price.text = "¥%.2f".format(money * list.size)
                    activity.dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    // Handles the same login-expiry codes as the remark request: stored
                    // credentials are cleared before the app exits and the login screen opens.
                    if (code == 700 || code == 600) {
                        SPUtils.instance()
                            .remove("token")
                            .remove("userId")
                            .apply()
                        (activity.application as WeparkApplication).exit()
                        activity.startActivity<LoginActivity>()

                    } else {
                        super.onError(code, msg)
                    }
                    activity.dismissDialog()
                }
            })

    }

}
