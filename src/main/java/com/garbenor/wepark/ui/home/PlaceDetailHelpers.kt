package com.garbenor.wepark.ui.home

import android.content.Context
import android.view.View
import android.widget.EditText
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.UserInfo
import com.garbenor.wepark.network.entity.WelfareHomeData
import java.util.Calendar

/**
 * What PlaceDetailActivity knows of the logged-in user: [Account.token] is the coin balance and
 * [Account.mobile] the phone.
 */
class Information(val account: Account?) {
    class Account(val token: Int, val mobile: String?)
}

/**
 * The stored user, or null when nobody is logged in (no token). setUser fills it.
 */
fun getInformation(@Suppress("UNUSED_PARAMETER") context: Context): Information? {
    val sp = SPUtils.instance()
    // No token means logged out, so null is returned even if a balance is still stored.
    if (sp.getString("token").isEmpty()) return null
    // An empty stored phone becomes null, so callers can test it directly.
    return Information(Information.Account(sp.getInt("wpCoin", 0), sp.getString("mobile").ifEmpty { null }))
}

/**
 * Keeps the user's id and phone, then fetches the coin balance (UserInfo has none) so
 * getInformation can compare it with a booking's coin price.
 */
fun setUser(user: UserInfo, context: Context) {
    // The balance request starts after the id and phone are saved. Until it answers,
    // getInformation reads the old balance, or 0.
    SPUtils.instance().put("userId", user.userId).put("mobile", user.userPhone).apply()
    HttpManager.indexOfAppUser().defaultScheduler()
        .subscribe(object : ResultDataSubscriber<WelfareHomeData>(context as? RequestHelper) {
            override fun isShowToast() = false

            override fun onSuccess(msg: String?, data: WelfareHomeData?) {
                // A null response stores 0.
                SPUtils.instance().put("wpCoin", data?.wpCoin ?: 0).apply()
            }
        })
}

/**
 * Start of the latest Thursday, today included. A smart venue's booking week starts on a
 * Thursday, so days back to it stay selectable.
 */
fun lastThursday(): Long {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // This steps back at most six days. On a Thursday the loop does not run.
    while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
        calendar.add(Calendar.DAY_OF_MONTH, -1)
    }
    return calendar.timeInMillis
}

/**
 * End of the Friday that closes the booking week begun on lastThursday(): eight days after it,
 * so the range always reaches at least two days past today.
 */
fun fridayDate(): Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = lastThursday()
    // For example, Thursday 00:00 plus 9 days is the start of the following Saturday, and
    // subtracting 1 ms gives the last moment of Friday.
    calendar.add(Calendar.DAY_OF_MONTH, 9)
    return calendar.timeInMillis - 1
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** True when nothing but blanks was typed. */
fun EditText.isNull(): Boolean = text.toString().isBlank()

/**
 * Null and empty both count as not set.
 */
fun String?.isNotNull(): Boolean = !isNullOrEmpty()
