/*
 * Lets a user build a red and a blue team of up to five players each by scanning QR codes, start a
 * match on the server, and later end it with a score. Each team's grid shows five placeholder
 * CodeResultUser slots, and a slot counts as taken whenever its id is non-empty. Scanning fills
 * the first empty slot through addUser. Scans go through toScanner to ScannerActivity and come
 * back in onActivityResult: request code 1 or 2 fetches a player, and request code 3 fetches a
 * device whose scanned result becomes code. The action button's behaviour depends on code and
 * finishIds: when type is 1 and code is empty it scans a device, otherwise it starts the match,
 * and once finishIds is set it ends the match through finishGame. A running game passed in the
 * intent opens the screen straight in the end-match state.
 */
package com.garbenor.wepark.ui.worldcup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.github.zackratos.ultimatebar.UltimateBar
import com.google.gson.Gson
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.FinishGameDialog
import com.garbenor.wepark.dialog.TipDialog
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.CodeResultUser
import com.garbenor.wepark.network.entity.DeviceBean
import com.garbenor.wepark.network.entity.DoingWorldCupBean
import com.garbenor.wepark.network.entity.StartGameBean
import com.garbenor.wepark.ui.home.ScannerActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.WorldUserAdapter
import com.garbenor.wepark.utils.event.EmptyEvent
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_start_world_cup.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class StartWorldActivity : BaseActivity() {

    private val redList = arrayListOf<CodeResultUser>()

    /**
     * redList is passed to this adapter, and the grid is refreshed by editing redList in place and
     * then calling notifyDataSetChanged. The same holds for blueList and blueAdapter.
     */
    private val redAdapter = WorldUserAdapter(redList)

    private val blueList = arrayListOf<CodeResultUser>()

    private val blueAdapter = WorldUserAdapter(blueList)


    private val name by lazy {
        intent.getStringExtra("name")
    }

    /**
     * Falls back to "" when the extra is missing. It is sent with both getWorldCupPeople and
     * startWorldCup.
     */
    private val id by lazy {
        intent.getStringExtra("id") ?: ""
    }

    /**
     * Defaults to 1. With type 1, a device code must be scanned before a start, and the teams are
     * reset after it. With type 2, the site labels are hidden and the screen switches to end-match
     * mode after a start.
     */
    private val type by lazy {
        intent.getIntExtra("type", 1)
    }

    /**
     * Non-null only when the screen is opened for a game already in progress. initView then fills
     * both teams from it and locks them.
     */
    private val game by lazy {
        intent.getParcelableExtra<DoingWorldCupBean>("game")
    }


    /**
     * Comma-joined ids passed to endWorldCup. While it is empty the action button starts a game;
     * once it is non-empty the button opens the score dialog. For example, ids ["3","4"] become
     * "3,4".
     */
    private var finishIds: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_world_cup)

        UltimateBar.with(this)
            //设置状态栏图标颜色是否为暗色，如果是，则状态栏图标是深色的（黑色）。
            .statusDark(false)
            .create()
            .transparentBar()


        initView()

        initClick()

    }


    private fun initView() {

        tv_title.text = name

        // Five columns, so each team's five slots fit in a single row.
        rv_blue.layoutManager = GridLayoutManager(this, 5)

        // Five empty slots per team. Every limit check counts the slots with a non-empty id and
        // compares that count with 5.
        blueList.add(CodeResultUser(participantType = "blue"))

        blueList.add(CodeResultUser(participantType = "blue"))
        blueList.add(CodeResultUser(participantType = "blue"))
        blueList.add(CodeResultUser(participantType = "blue"))
        blueList.add(CodeResultUser(participantType = "blue"))

        rv_blue.adapter = blueAdapter


        rv_red.layoutManager = GridLayoutManager(this, 5)

        redList.add(CodeResultUser(participantType = "red"))
        redList.add(CodeResultUser(participantType = "red"))
        redList.add(CodeResultUser(participantType = "red"))
        redList.add(CodeResultUser(participantType = "red"))
        redList.add(CodeResultUser(participantType = "red"))

        rv_red.adapter = redAdapter


        // For type 2 the site and place labels stay hidden. The device-scan step in the action
        // click is taken only when type is 1.
        if (type == 2) {

            tv_action.text = "开启比赛"

            tv_1.invisible()
            tv_site.invisible()
            tv_place.invisible()

        }

        // A running game disables slot deletion and hides both add buttons, so the teams cannot be
        // changed before the match ends.
        if (game != null) {

            redAdapter.delAble = false
            iv_add_red.invisible()

            blueAdapter.delAble = false
            iv_add_blue.invisible()

            tv_action.text = "结束比赛"

            // Members go through addUser with positional ids, so its five-player and duplicate-id
            // checks apply here as well. Only id and avatar reach a slot, because addUser copies
            // just those two fields and drops age.
            game!!.let {
                it.blue.forEachIndexed { index, member ->
                    addUser(false, CodeResultUser(age = member.age, avatar = member.avatar, id = index.toString()))
                }
                blueAdapter.notifyDataSetChanged()
                // red ids are offset by 10 so they never collide with blue ids
                it.red.forEachIndexed { index, member ->
                    addUser(true, CodeResultUser(age = member.age, avatar = member.avatar, id = (index + 10).toString()))
                }
                redAdapter.notifyDataSetChanged()
                // Setting finishIds from customs is what makes the action button open the score
                // dialog instead of starting a game.
                finishIds = it.customs.joinToString(",") { it }
            }


        }


    }

    private fun initClick() {

        iv_back.setOnClickListener { finish() }

        iv_add_red.setOnClickListener {

            // Counts the filled slots. At five it shows a toast and does not scan. Request code 1
            // routes the scanned player to red in onActivityResult, and 2 routes it to blue.
            if (redList.filter { !it.id.isNullOrEmpty() }.size == 5) {
                myToast("每个队伍最多5人参赛")
                return@setOnClickListener
            }

            toScanner(1)

        }

        iv_add_blue.setOnClickListener {

            if (blueList.filter { !it.id.isNullOrEmpty() }.size == 5) {
                myToast("每个队伍最多5人参赛")
                return@setOnClickListener
            }

            toScanner(2)

        }


        tv_action.setOnClickListener {

            // The checks run in this order: device scan, then end match, then start match. For
            // type 1 without a device code it scans with request code 3. Type 2 never sets code,
            // so "" is sent to startWorldCup.
            if (type == 1 && code.isNullOrEmpty()) {
                toScanner(3)
                return@setOnClickListener
            }

            // finishGame receives the red and blue scores entered in the dialog.
            if (finishIds.isNotEmpty()) {

                FinishGameDialog.show(supportFragmentManager, object : FinishGameDialog.ScoreCallback {

                    override fun onResult(red: Int, blue: Int) {

                        finishGame(red, blue)

                    }


                })

                return@setOnClickListener
            }

            // Only filled slots take part, and each team needs at least one player before the
            // confirm dialog appears.
            val red = redList.filter { !it.id.isNullOrEmpty() }
            val blue = blueList.filter { !it.id.isNullOrEmpty() }
            if (red.isEmpty()) {
                myToast("红队人数不足")
                return@setOnClickListener
            }
            if (blue.isEmpty()) {
                myToast("蓝队人数不足")
                return@setOnClickListener
            }

            // The JSON array sent to the server lists the red players first, then the blue
            // players.
            val users = arrayListOf<CodeResultUser>()
            users.addAll(red)
            users.addAll(blue)

            val dialog = TipDialog()

            dialog.arguments = bundleOf("msg" to "确认开启当前比赛吗？")

            dialog.setCallback(object : TipDialog.OnClickCallback {

                override fun onCancel() {

                }

                override fun onOk() {

                    showDialog("正在开启...")

                    // The loading dialog shown here is closed by dismissDialog in both onSuccess
                    // and onError.
                    HttpManager.startWorldCup(code, Gson().toJson(users), id)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<String>(this@StartWorldActivity) {

                            override fun onSuccess(msg: String?, data: String?) {

                                myToast("比赛开始")

                                EventBus.getDefault().post(EmptyEvent(17))

                                // For type 1, each slot is blanked by clearing its id and avatar,
                                // so a new match can be set up. code stays set, so the next start
                                // skips the device scan, and finishIds stays empty, so the button
                                // keeps starting games.
                                if (type == 1) {

                                    redList.forEach {
                                        it.id = ""
                                        it.avatar = ""
                                    }

                                    redAdapter.notifyDataSetChanged()


                                    blueList.forEach {
                                        it.id = ""
                                        it.avatar = ""
                                    }

                                    blueAdapter.notifyDataSetChanged()

                                } else {

                                    // For type 2, the teams are locked and the button switches to
                                    // end-match mode, just as for a resumed game.
                                    redAdapter.delAble = false
                                    redAdapter.notifyDataSetChanged()
                                    iv_add_red.invisible()

                                    blueAdapter.delAble = false
                                    blueAdapter.notifyDataSetChanged()
                                    iv_add_blue.invisible()

                                    tv_action.text = "结束比赛"

                                    // The returned data string is parsed as a StartGameBean, and
                                    // its ids become finishIds. For example, ["7","8"] becomes
                                    // "7,8".
                                    val startGameBean = Gson().fromJson(data, StartGameBean::class.java)

                                    finishIds = startGameBean.ids.joinToString(",") { it }

                                }

                                dismissDialog()

                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }


                            override fun onError(code: Int, msg: String) {

                                when (code) {

                                    // For codes 700 and 600, token and userId are removed from
                                    // SPUtils, the application's exit() runs, and LoginActivity
                                    // opens. Other codes go to the base handler. The other
                                    // subscribers in this class follow the same pattern.
                                    700, 600 -> {

                                        SPUtils.instance().remove("token").remove("userId").apply()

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

            dialog.show(supportFragmentManager, "start")

        }

    }

    /**
     * Holds the scanned device result. It is set only when getDeviceInformation succeeds with
     * non-null data.
     */
    private var code = ""

    /**
     * Sends the two scores with finishIds. On success it posts the same EmptyEvent(17) as a start
     * and opens RefereeWorldListActivity. This activity is not finished here.
     */
    private fun finishGame(red: Int, blue: Int) {

        HttpManager.endWorldCup(red, blue, finishIds)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<Any>(this@StartWorldActivity) {

                override fun onSuccess(msg: String?, data: Any?) {

                    myToast("比赛已结束")

                    EventBus.getDefault().post(EmptyEvent(17))

                    startActivity<RefereeWorldListActivity>()


                    dismissDialog()

                }

                override fun isShowToast(): Boolean {
                    return true
                }

                override fun onError(code: Int, msg: String) {

                    when (code) {

                        700, 600 -> {

                            SPUtils.instance().remove("token").remove("userId").apply()

                            (application as WeparkApplication).exit()

                            startActivity<LoginActivity>()

                        }

                        else -> super.onError(code, msg)

                    }

                    dismissDialog()
                }

            })


    }

    /**
     * Three cases: a stored refusal without the camera grant only shows a toast; a granted
     * permission opens the scanner directly; otherwise a dialog explains the need and offers to
     * request the permission.
     */
    private fun toScanner(requestCode: Int) {
        val rxPermissions = RxPermissions(this)

        val granted = rxPermissions.isGranted(Manifest.permission.CAMERA)
        val refuse = SPUtils.instance().getBoolean("CAMERA_REFUSE")
        // Once CAMERA_REFUSE is true and the camera is not granted, the user only sees a toast.
        // Nothing in this class sets the flag back to false.
        if (refuse && !granted) {
            myToast("缺少相机权限")
        } else if (granted) {
            startActivityForResult<ScannerActivity>(requestCode,"isWorldCup" to true)
        } else {

            val dialog = TipDialog()

            dialog.arguments = bundleOf(
                "msg" to "为了扫描二维码，我们需要获取摄像头使用权限",
                "ok" to "去授权",
                "cancel" to "不需要"
            )

            dialog.setCallback(object : TipDialog.OnClickCallback {

                override fun onCancel() {

                    // Declining the explanation dialog records a refusal, so later taps skip this
                    // dialog.
                    SPUtils.instance().put("CAMERA_REFUSE", true).apply()
                }

                override fun onOk() {

                    // If permission is granted, the scanner opens with the same request code, so
                    // the result is routed as for a direct scan. A denial records the refusal.
                    rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(object : Consumer<Boolean> {

                            override fun accept(t: Boolean) {

                                if (t)
                                    startActivityForResult<ScannerActivity>(requestCode,"isWorldCup" to true)
                                else {
                                    myToast("没有相机权限")
                                    SPUtils.instance().put("CAMERA_REFUSE", true).apply()
                                }
                            }

                        })

                }

            })

            dialog.show(supportFragmentManager,"scan")

        }
    }


    /**
     * Checks in order: the team is full, the id is already on this team, the id is on the other
     * team. It does not refresh the adapters; callers call notifyDataSetChanged afterwards.
     */
    private fun addUser(isRed: Boolean, user: CodeResultUser) {

        val redOrBlue = if (isRed) redList else blueList

        val blueOrRed = if (isRed) blueList else redList

        // With five slots, a team that is not full always has an empty slot for the fill step
        // below.
        if (redOrBlue.filter { !it.id.isNullOrEmpty() }.size == 5) {

            myToast("最多选择5人")
            return
        }

        if (redOrBlue.filter { it.id == user.id }.isNotEmpty()) {

            myToast("请勿重复添加")

            return

        }

        // The same player cannot be on both teams. The toast names the other team.
        if (blueOrRed.filter { it.id == user.id }.isNotEmpty()) {

            myToast("${if (isRed) "蓝" else "红"}队已存在")

            return

        }

        // fill the first empty slot of the team
        redOrBlue.filter { it.id.isNullOrEmpty() }.firstOrNull()?.let {

            // If no slot has an empty id, let is skipped and nothing is added.
            it.id = user.id

            it.avatar = user.avatar

        }


    }

    /**
     * Results are ignored unless the code is RESULT_OK and data is present. A missing "result"
     * extra becomes "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {

            val result = data.getStringExtra("result")?:""

            when (requestCode) {

                // Requests 1 and 2 share the same player lookup. Request 1 adds the player to red
                // and request 2 to blue, each followed by a refresh of that team's grid.
                2, 1 -> {

                    HttpManager.getWorldCupPeople(id, result)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<CodeResultUser>(this@StartWorldActivity) {

                            override fun onSuccess(msg: String?, data: CodeResultUser?) {

                                data?.let {

                                    if (requestCode == 1) {

                                        addUser(true, it)

                                        redAdapter.notifyDataSetChanged()

                                    } else {

                                        addUser(false, it)

                                        blueAdapter.notifyDataSetChanged()

                                    }


                                }


                                dismissDialog()

                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {

                                when (code) {

                                    700, 600 -> {

                                        SPUtils.instance().remove("token").remove("userId").apply()

                                        (application as WeparkApplication).exit()

                                        startActivity<LoginActivity>()

                                    }

                                    else -> super.onError(code, msg)

                                }

                                dismissDialog()
                            }

                        })

                }

                3 -> {

                    HttpManager.getDeviceInformation(result)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<DeviceBean>(this@StartWorldActivity) {

                            override fun onSuccess(msg: String?, data: DeviceBean?) {

                                val deviceBean = data

                                deviceBean?.let {

                                    // Storing code here means the next press of the action button
                                    // takes the start path instead of scanning again.
                                    code = result

                                    tv_site.text = "所属赛点: ${it.name}"

                                    tv_place.text = "所属场地: ${it.address}"

                                    tv_action.text = "开始比赛"

                                }

                                dismissDialog()

                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }


                            override fun onError(code: Int, msg: String) {

                                when (code) {

                                    700, 600 -> {

                                        SPUtils.instance().remove("token").remove("userId").apply()

                                        (application as WeparkApplication).exit()

                                        startActivity<LoginActivity>()

                                    }

                                    else -> super.onError(code, msg)

                                }


                                dismissDialog()

                            }

                        })

                }

            }

        }

    }


}
