/*
 * Shows the current participant's competition standing in a four-page pager with a header of
 * avatar, name, QR code and rank figures. Creation loads the participant list, takes the first
 * entry as stu, and only then builds the tabs, fills the header and requests rank data through
 * getRank. Picking another student in the switch dialog replaces stu, refreshes the header and
 * rank, and posts an EmptyEvent. The rank page also shows the mineRank panel when it is set. Both
 * requests treat error codes 700 and 600 as a forced logout.
 */
package com.garbenor.wepark.ui.worldcup

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.SlidingTabLayout
import com.github.zackratos.ultimatebar.UltimateBar
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckQrCodeDialog
import com.garbenor.wepark.dialog.SwitchStudentDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Rank
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.network.entity.WorldRank
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.getQRcodeImg
import com.garbenor.wepark.utils.event.EmptyEvent
import com.garbenor.wepark.utils.extention.clickDelay
import kotlinx.android.synthetic.main.activity_my_world_cup.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class MyWorldActivity : BaseActivity() {

    /**
     * Participant whose data is shown; it stays null until getParticipants succeeds, and getRank
     * sends an empty id and 0 while it is null.
     */
    var stu:Student?=null
    val rbCity by lazy { findViewById<TextView>(R.id.rb_city) }
    val rbCountry by lazy { findViewById<TextView>(R.id.rb_country) }
    /**
     * Page to open on, read lazily from the "index" extra with a default of 0 and applied once at
     * the end of initTab.
     */
    private val index:Int by lazy { intent.getIntExtra("index",0) }
    /**
     * When null, showMineRank hides bg and leaves the rank views as they were.
     */
    var mineRank:WorldRank?=null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_world_cup)
        initView()
        initClick()
    }

    fun initClick() {
        findViewById<ImageView>(R.id.iv_code).clickDelay {
            // Taps before a participant is loaded do nothing, so the dialog never gets an empty
            // payload.
            stu?:return@clickDelay
            val dialog = CheckQrCodeDialog()
            // The QR payload is small JSON text built by interpolation, so id 5 and isStudent 1
            // give {"id":5,"isStudent":1}; the same shape is used in the switch callback and in
            // getParticipants.
            val qrinfo = """{"id":${stu?.id},"isStudent":${stu?.isStudent}}"""
            dialog.arguments= bundleOf("qrinfo" to qrinfo,"title" to stu?.name)
            dialog.showAllowingStateLoss(supportFragmentManager, "checkqr")
        }
        findViewById<TextView>(R.id.tv_change).clickDelay {
            SwitchStudentDialog.show(supportFragmentManager,stu,object: SwitchStudentDialog.ResultCallback{
                override fun checked(list: List<Student>) {
                    // An empty selection keeps the current student, and from several selected only
                    // the first is used.
                    if (list.isNotEmpty()) {
                        stu = list.firstOrNull()
                        stu?.run {
                            findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(avatar)
                            findViewById<TextView>(R.id.tv_name).text = name
                            val qrinfo = """{"id":$id,"isStudent":$isStudent}"""
                            findViewById<ImageView>(R.id.iv_code).setImageBitmap(getQRcodeImg(
                                this@MyWorldActivity, qrinfo))
                            // Rank figures belong to one participant, so they are fetched again
                            // after every switch.
                            getRank()
                            // The event goes to other EventBus subscribers after the header and
                            // rank request are updated for the new student.
                            EventBus.getDefault().post(EmptyEvent(14))
                        }
                    }
                }
            })
        }
    }

    fun initView() {
        titleBar.titleView.text=title
        titleBar.titleView.setTextColorResource(R.color.white)
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_white,0,0,0)
        UltimateBar.with(this)
            .statusDark(false)
            .create().transparentBar()        //与当前title合为一体
        // The year comes from the device clock at creation, so a screen left open over New Year
        // keeps the old year.
        findViewById<TextView>(R.id.tv_year).text="您的${toTime(System.currentTimeMillis(),"yyyy")}年场次排名"
        // The city option starts selected.
        rb_city.isSelected=true
        // Everything else on the screen depends on this request, because tabs and rank are only
        // set up in its success path.
        getParticipants()
    }

    private fun initTab(){
        val mFragments = ArrayList<Fragment>()
        // Page order matters: onPageSelected treats position 3 as the rank page, which is
        // WorldRankFragment here.
        mFragments.add(MyWorldFragment.newInstance(2))
        mFragments.add(MyWorldFragment.newInstance(1))
        mFragments.add(WorldRecordFragment())
        mFragments.add(WorldRankFragment())
        // The titles follow the order of mFragments, with the fourth title belonging to the rank
        // page.
        findViewById<SlidingTabLayout>(R.id.tab_bar).setViewPager(view_pager, arrayOf("进行中","未开始","比赛记录" ,"排名"), this,mFragments)
        // The "index" extra is the page to open on and defaults to 0. It is set after the listener
        // below is added, so opening directly on the ranking tab shows rg_region and the own rank.
        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The region selector and the own-rank panel are only shown on the rank page, and
                // leaving it hides bg.
                findViewById<LinearLayout>(R.id.rg_region).visibility = if (position == 3)View.VISIBLE else View.GONE
                if (position==3){
                    showMineRank()
                }else{
                    bg.gone()
                }
            }
        })
        view_pager.currentItem=index

    }

    fun showMineRank(){
        val visibility = if(mineRank!=null) View.VISIBLE else View.GONE
        bg.visibility=visibility
        mineRank?.run {
            // Places 1 to 3 show a medal image and hide the number, and any other value shows the
            // number as text, so rank 7 shows "7".
            when(rank){
                1->{
                    tv_rank.gone()
                    iv_rank.visible()
                    iv_rank.setImageResource(R.mipmap.goldmedal)
                }
                2->{
                    tv_rank.gone()
                    iv_rank.visible()
                    iv_rank.setImageResource(R.mipmap.silvermedal)
                }
                3->{
                    tv_rank.gone()
                    iv_rank.visible()
                    iv_rank.setImageResource(R.mipmap.bronzemedal)
                }
                else->{
                    tv_rank.visible()
                    iv_rank.gone()
                    tv_rank.text=rank.toString()
                }
            }
            iv_mine_avatar.setImageURI(avatar)
            tv_mine_name.text=name
            tv_count.text=totalSession.toString()
            tv_score.text=integral.toString()
            // The rate gets two decimals and a percent sign, so 56.789 shows as "56.79%".
            tv_rate.text=StringBuilder().append(String.format("%.2f",winRate)).append("%").toString()
        }
    }

    /**
     * City name from the last successful rank response, empty until then.
     */
    var cityName=""

    private fun getParticipants() {
        HttpManager.getParticipant()
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<List<Student>>(this) {
                override fun isShowToast()=true

                override fun onSuccess(msg: String, data: List<Student>?) {
                    // Only the first participant is used; null or empty data leaves stu null and
                    // the pager without tabs.
                    data?.firstOrNull()?.run {
                        stu=this
                        initTab()
                        findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(avatar)
                        findViewById<TextView>(R.id.tv_name).text =name

                        val qrinfo = """{"id":$id,"isStudent":$isStudent}"""
                        findViewById<ImageView>(R.id.iv_code).setImageBitmap(getQRcodeImg(this@MyWorldActivity, qrinfo))
                        getRank()
                    }
                    // The loading dialog is dismissed on success and on error alike.
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // Codes 700 and 600 remove the stored token and userId, exit the application
                    // and open LoginActivity; other codes go to the base subscriber's handling.
                    if(code==700||code==600) {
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

    private fun getRank() {
        // A null stu sends an empty id and 0 as the student flag.
        HttpManager.getEntrantRank(stu?.id?:"", stu?.isStudent?:0)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Rank>(this) {
                override fun isShowToast()=true
                override fun onSuccess(msg: String, data: Rank?) {
                    data?.run {
                        // The city name is kept in the field as well as shown on the city option
                        // and the city label.
                        this@MyWorldActivity.cityName=data.cityName
                        rb_city.text=data.cityName
                        tv_rank_country.text="$nationalRank"
                        tv_rank_city.text="$cityRank"
                        tv_city.text="${data.cityName}排名"
                        tv_win.text=win
                        tv_lose.text=lose
                        val rate =String.format("%.2f",data.winRate)+"%"
                        // The last character, the percent sign, is given size 15, so "62.50%" of
                        // length 6 resizes the range 5 to 6.
                        tv_win_rate.text=SpanBuilder(rate).size(rate.length-1,rate.length,15).build()
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    // Same forced-logout handling as in getParticipants, so an expired session
                    // during a rank refresh also returns to login.
                    if(code==700||code==600) {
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
