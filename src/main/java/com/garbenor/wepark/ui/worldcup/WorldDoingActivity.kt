/*
 * Shows the list of DoingWorldCupBean entries for one game, loaded from the server once when the
 * screen is set up. initView sets the title from the "name" extra, attaches the adapter to
 * rv_list, then calls getData. The adapter and getData share the same list object, so each
 * successful response replaces its contents in place and the view is told to redraw. Error codes
 * 700 and 600 end the session and open the login screen.
 */
package com.garbenor.wepark.ui.worldcup

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.DoingWorldCupBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.worldcup.adapter.DoingGameAdapter

import kotlinx.android.synthetic.main.activity_doing_game.*

import org.jetbrains.anko.startActivity

class WorldDoingActivity : TransparentStatusBarActivity() {


    /**
     * A missing "id" extra becomes an empty string, which is still passed to the request.
     */
    private val gameId by lazy {
        intent.getStringExtra("id") ?: ""
    }
    override fun initView() {
        setTitle(intent.getStringExtra("name"))
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter=adapter
        getData()
    }
    val list = arrayListOf<DoingWorldCupBean>()
    /**
     * The adapter keeps this exact list, so getData must change it in place and never reassign it.
     */
    val adapter=DoingGameAdapter(list)
    private fun getData() {
        HttpManager.getWorldCupCodeListId(gameId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        list.clear()
                        // A null data value empties the list instead of failing.
                        list.addAll(data as List<DoingWorldCupBean>? ?: arrayListOf())
                        adapter.notifyDataSetChanged()
                        dismissDialog()

                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        when (code) {
                            // clear the stored login and send the user back to the login screen
                            700, 600 -> {
                                SPUtils.instance().remove("token").remove("userId").apply()
                                (application as WeparkApplication).exit()
                                startActivity<LoginActivity>()
                            }
                            else -> super.onError(code, msg)
                        }
                        // This runs after both branches, so the dialog also closes when the user
                        // is sent to login.
                        dismissDialog()
                    }

                })

    }

    override fun initClick() {
    }

    override fun setContentView(): Int {
        return R.layout.activity_doing_game
    }

}
