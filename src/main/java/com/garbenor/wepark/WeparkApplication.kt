/*
 * Holds process-wide state in the companion object (location, province, city, store, subjects and
 * the user's avatar and nickname) and starts the analytics, social-login and socket clients.
 * onCreate only pre-initialises analytics and registers lifecycle callbacks; initSdk must be
 * called later to finish that setup and open the socket. The socket heartbeat is a loop:
 * connecting sends a PING, and each reply carrying code "200" and method "OK" schedules the next
 * PING five seconds later. The activity list filled by the lifecycle callbacks is what exit()
 * closes.
 */
package com.garbenor.wepark

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.sinata.rxnetty.NettyClient
import cn.sinata.rxnetty.OnConnectListener
import cn.sinata.rxnetty.OnMessageListener
import cn.sinata.xldutils.application.BaseApplication
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.network.Apis
import com.garbenor.wepark.network.entity.Subject
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class WeparkApplication : BaseApplication(), Application.ActivityLifecycleCallbacks {


    companion object {

        var appContext: WeparkApplication? = null

        var isVip = false

        var lat: Double? = null //纬度

        var lon: Double? = null //经度

        var province = ""

        var provinceCode: String = ""

        var cityName = ""

        var cityCode: String = ""

        var store: String = ""

        var storeId: String = ""

        var subjects = arrayListOf<Subject>()

        var avatar = "" //头像

        var nickName = "" //昵称

        /**
         * Returns the instance stored by onCreate and only constructs a new one when nothing has
         * been stored yet.
         */
        fun getInstance(): WeparkApplication {
            if (appContext == null) {
                appContext = WeparkApplication()
            }
            return appContext!!
        }
    }

    override fun getSPName(): String {
        return "GWXSp"
    }

    /**
     * Gains an entry in onActivityCreated and loses it in onActivityDestroyed, so it holds the
     * activities created and not yet destroyed.
     */
    private val activities = arrayListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // Stored before anything else runs so that getInstance() returns this instance and not a
        // fresh object.
        appContext = this
        registerActivityLifecycleCallbacks(this)
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "")
    }

    /**
     * Not called from onCreate; until it runs, analytics is only pre-initialised and no socket
     * exists.
     */
    fun initSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
            , "", UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(true)
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID"
            , "YOUR_WECHAT_APP_SECRET")
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID"
            , "YOUR_QQ_APP_KEY")
        initNetty()
    }

    private fun initNetty() {
        NettyClient.getInstance().init(
            this, Apis.SOCKET_SERVER, Apis.SOCKET_PORT, false
        )
        NettyClient.getInstance().addOnMessageListener(object : OnMessageListener {
            override fun onMessageReceived(message: String?) {
                try {
                    val jsonObject = JSONObject(message)
                    val method = jsonObject.optString("method")
                    val code = jsonObject.optString("code")
                    // optString turns a numeric code 200 into "200", so both numeric and string
                    // codes match; any other message leaves the heartbeat timer untouched.
                    if (code == "200" && method == "OK") {//心跳
                        // Disposing the pending timer first keeps at most one delayed PING
                        // outstanding when replies arrive close together.
                        if (heartSubscribe != null && !heartSubscribe?.isDisposed!!) {
                            heartSubscribe?.dispose()
                        }
                        // RxJava's delay runs on its computation scheduler by default, so
                        // sendHeart runs off the socket's callback thread.
                        heartSubscribe = Flowable.just("").delay(5000, TimeUnit.MILLISECONDS)
                            .subscribe {
                                sendHeart()
                            }
                    }
                } catch (e: Exception) {
                    // Non-JSON messages are only logged, and no new PING is scheduled for them.
                    e.printStackTrace()
                }
            }
        })
        NettyClient.getInstance().setOnConnectListener(object : OnConnectListener {
            override fun onConnected() {
                // The first PING after each connect starts the reply-driven loop.
                sendHeart()
            }

        })
    }

    /**
     * Holds the pending delayed PING so that a later reply can cancel and replace it.
     */
    internal var heartSubscribe: Disposable? = null

    private fun sendHeart() {
        val userId = SPUtils.instance().getString("userId")
        val token = SPUtils.instance().getString("token")
        // With no stored token no PING goes out, so no reply comes and the loop stops until the
        // next connect.
        if (token.isNotEmpty()) {
            NettyClient.getInstance()
                .sendMessage("{\"data\":{\"userId\":$userId,\"token\":\"$token\",\"type\":1},\"method\":\"PING\",\"code\":200,\"msg\":\"SUCCESS\"}")
        }
    }

    /**
     * APP退出
     */
    fun exit() {
        // Finishes every activity currently tracked; each one leaves the list later, when its
        // onActivityDestroyed runs.
        for (activity in activities) {
            activity.finish()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(p0: Activity) {
    }

    override fun onActivityStarted(p0: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
    }

    override fun onActivityStopped(p0: Activity) {
    }

    override fun onActivityCreated(activity: Activity, p1: Bundle?) {
        activities.add(activity)
    }
}
