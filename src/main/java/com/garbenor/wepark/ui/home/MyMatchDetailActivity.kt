/*
 * Shows the details of one of the user's own competition registrations, loaded by the "id" intent
 * extra, and lets the user cancel it. initView connects the banner and participant adapters to
 * their backing lists and then calls getData. getData fills those lists, the text views, the price
 * lines and the bottom action bar from the returned Match. The click handler in initClick acts
 * only while the bar shows the cancel label, which getData sets for statuses other than 3 and 4.
 * Both requests handle error codes 700 and 600 the same way: they clear the stored token and
 * userId, exit the application and open LoginActivity.
 */
package com.garbenor.wepark.ui.home

import android.app.Activity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.home.adapter.HomeBannerAdapter
import com.garbenor.wepark.ui.home.adapter.StudentAdapter
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.activity_my_match_deatil.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity

class MyMatchDetailActivity:TransparentStatusBarActivity() {
    /**
     * A missing extra gives an empty id, and both requests are still sent with it.
     */
    private val id by lazy { intent.getStringExtra("id")?:""}
    private val bannerImg = ArrayList<Banner>()
    /**
     * The adapter holds the same bannerImg list, so getData adds to that list and then notifies
     * the adapter; it does not pass a new list.
     */
    private val bannerAdapter by lazy { HomeBannerAdapter(bannerImg,this) }
    private val students = ArrayList<Student>()
    /**
     * The student adapter shares the students list the same way bannerImg is shared.
     */
    private val studentAdapter = StudentAdapter(students,6)

    override fun setContentView() = R.layout.activity_my_match_deatil

    override fun initClick() {
        bg_action.setOnClickListener {
            // The handler tests the label text rather than the status. After a successful cancel
            // the label becomes "已取消", so further taps do nothing.
            if(tv_action.text=="取消"){
                var tipDialog = TipDialog()
                tipDialog.arguments = bundleOf("msg" to "确认取消吗？取消后相关费用\n将会退还到原支付账户！")
                tipDialog.setCallback(object:TipDialog.OnClickCallback{
                    override fun onOk() {
                        // The cancel request is sent only after the user confirms in the
                        // TipDialog; onCancel leaves everything unchanged.
                        HttpManager.cancelMyCompetition(id).defaultScheduler().subscribe(object :ResultDataSubscriber<Any>(this@MyMatchDetailActivity){
                            override fun onSuccess(msg: String?, data: Any?) {
                                myToast("取消成功")
                                bg_action.backgroundColorResource = R.color.disableColor
                                tv_action.text = "已取消"
                                // RESULT_OK tells the calling screen the registration changed. The
                                // icon is removed so the bar matches the disabled look getData
                                // gives ended and cancelled entries.
                                setResult(Activity.RESULT_OK)
                                tv_action.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0)
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean = true

                            override fun onError(code: Int, msg: String) {
                                // Codes 700 and 600 force a fresh login instead of showing the
                                // error. Every other code goes to the base handler, and
                                // dismissDialog runs on both branches.
                                if(code==700||code==600){
                                    SPUtils.instance().remove("token").remove("userId").apply()
                                    (application as WeparkApplication).exit()
                                    startActivity<LoginActivity>()
                                }else{
                                    super.onError(code, msg)
                                }
                                dismissDialog()
                            }
                        })
                    }

                    override fun onCancel() {

                    }

                })
                // The dialog is shown even if the activity's state has already been saved.
                tipDialog.showAllowingStateLoss(supportFragmentManager,"cancel")
            }
        }
    }

    override fun initView() {
        banner.setAdapter(bannerAdapter)
        rv_student.layoutManager = LinearLayoutManager(this)
        rv_student.adapter = studentAdapter
        // getData runs after both adapters are attached, so its notifyDataSetChanged calls reach
        // views that are already bound.
        getData()
    }

    private fun getData() {
        HttpManager.queryMyCompetitionInfo(id).defaultScheduler().subscribe(object:ResultDataSubscriber<Match>(this){
            override fun onSuccess(msg: String?, data: Match?) {
                if (data != null) {
                    // imgs is a comma-separated list of URLs, so "a.jpg,b.jpg" gives two banners.
                    var list = data.imgs.split(",")
                    val banners = list.map {
                        Banner(url = it)
                    }
                    // The items are appended, not replaced; getData is called only from initView
                    // here, so the list starts empty.
                    bannerImg.addAll(banners)
                    bannerAdapter.notifyDataSetChanged()

                    //赛事说明
                    tv_name.text = data.name
                    tv_condition.text = data.condition+"参与"
                    // Shown as "store name(store address)".
                    tv_address.text = data.storeName+"("+data.storeAddress+")"
                    tv_deadline.text = data.registerEndTime
                    tv_start_time.text = data.startTime
                    tv_end_time.text = data.endTime
                    tv_age.text = data.age
                    // Shown as "province|city".
                    tv_city.text = data.province+"|"+data.city
                    tv_play_address.text = data.address

                    //已报名人
                    students.addAll(data.participant?: arrayListOf())
                    studentAdapter.notifyDataSetChanged()

                    //赛事介绍
                    tv_introduce.text = data.introduction
                    // The notes image is loaded into iv_introduction only when registrationNotes
                    // is non-null and non-empty.
                    data.registrationNotes?.let {
                        if(it.isNotEmpty()){
                            it.loadLongImage(this@MyMatchDetailActivity,iv_introduction)
                        }
                    }


                    //支付
                    when(data.payType){
                        // payType 1 or 2 shows cash prices, 3 coins and 4 class hours. Any other
                        // value leaves both price views as the layout set them.
                        1,2->{
                            tv_single_price.text = "¥" + data.cashPrice + "/人"
                            tv_price.text = "合计：¥" + data.payMoney
                        }
                        3 -> {
                            tv_single_price.text = "%d玩湃币/人".format(data.playPaiCoin?.toInt())
                            // payMoney is converted to Double and then truncated to Int, so 30.5
                            // is shown as 30.
                            tv_price.text = "合计：%d玩湃币".format(data.payMoney!!.toDouble().toInt())
                        }
                        4 -> {
                            tv_single_price.text = "%d课时/人".format(data.classPrice?.toInt())
                            tv_price.text = "合计：%d课时".format(data.payMoney!!.toDouble().toInt())
                        }
                    }

                    // Made visible for every state: the ended and cancelled ones disabled, an
                    // open one as the cancel bar.
                    bg_action.visible()
                    // Status 3 shows the ended label and 4 the cancelled label, both on the
                    // disabled colour. Every other status gets the primary-colour cancel bar with
                    // its icon.
                    if(data.status==3){
                        bg_action.backgroundColorResource = R.color.disableColor
                        tv_action.text = "已结束"
                    }else if(data.status==4){
                        bg_action.backgroundColorResource = R.color.disableColor
                        tv_action.text = "已取消"
                    }else{
                        tv_action.text = "取消"
                        bg_action.backgroundColorResource = R.color.colorPrimary
                        tv_action.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_cancel,0,0,0)
                    }
                }
                // The loading dialog is dismissed even when data is null, in which case no views
                // are filled.
                dismissDialog()
            }

            override fun isShowToast(): Boolean = true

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

        })

    }


}
