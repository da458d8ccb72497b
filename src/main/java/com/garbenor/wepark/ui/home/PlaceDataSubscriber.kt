/*
 * Fills the place detail screen from the place-detail response. On success it stores the Place on
 * the screen, copies over any prices that are present, loads the introduction into the WebView,
 * rebuilds halfLoclist with its adapter and click handler, filters nextName into arrayListOf,
 * turns the image list into banners, and fills the name, type, address and call button. It then
 * calls setShowPrice, which runs after the prices have been copied. Errors force a re-login for
 * two codes, and the progress dialog is dismissed on every path.
 */
package com.garbenor.wepark.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Place
import com.garbenor.wepark.ui.login.LoginActivity
import org.jetbrains.anko.startActivity

class PlaceDataSubscriber(val activity: BaseActivity, val showToast: Boolean, helper: RequestHelper, val placeActivity: PlaceDetailActivity) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        // A null Place is still stored, so placeActivity.place is cleared, but every view update
        // below is skipped and only the dialog is dismissed.
        val place = data as Place?
        placeActivity.place = place
        if (place != null) {
            // Each price is set only when its field is non-null, so a missing price leaves
            // the previous value in place.
            place.cashPrice?.run {
                placeActivity.cashPriceYuan = this
            }
            place.playPaiCoin?.run {
                placeActivity.playPaiCoinYuan = this
            }
            place.cashPriceOne?.run {
                placeActivity.cashPriceOne = this
            }
            place.playPaiCoinOne?.run {
                placeActivity.playPaiCoinOne = this
            }

            // The introduction HTML is appended after a head whose CSS caps image and body width
            // at the screen width, so wide images scale down instead of overflowing.
            placeActivity.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>" + place.introduce, "text/html", "utf-8", null)

            // An ishalf value of 1 shows ll_half; any other value hides it.
            placeActivity.findViewById<LinearLayout>(R.id.ll_half).visibility = if (place.ishalf == 1) View.VISIBLE else View.GONE
            placeActivity.findViewById<RecyclerView>(R.id.rv_halfrv).adapter = placeActivity.halfLocAdapter
            placeActivity.halfLoclist.clear()
            placeActivity.halfLoclist.addAll(place.halfName)
            // halfName defaults to the first entry; when the list is empty, halfName keeps
            // whatever value it had before.
            if (placeActivity.halfLoclist.size != 0) {
                placeActivity.halfName = placeActivity.halfLoclist[0]
            }

            placeActivity.findViewById<RecyclerView>(R.id.rv_halfrv).layoutManager = GridLayoutManager(placeActivity, 3)
            // A click marks that position as checked, stores its name as halfName, redraws the
            // grid, then calls refreshDate so the screen reacts to the new choice.
            placeActivity.halfLocAdapter.setOnItemClickListener { _, position ->
                placeActivity.halfLocAdapter.checked = position
                placeActivity.halfName = placeActivity.halfLoclist[position]
                placeActivity.halfLocAdapter.notifyDataSetChanged()
                placeActivity.refreshDate()
            }

            placeActivity.arrayListOf.clear()
            // Null or empty names from nextName are dropped, so arrayListOf holds only usable
            // names.
            val arrayListOf = arrayListOf<String>()
            place.nextName.forEach {
                if (!it.isNullOrEmpty())
                    arrayListOf.add(it)
            }
            placeActivity.arrayListOf.addAll(arrayListOf)
            // When no names remain, the tv_xzcd label and rv_xzcd list are hidden and nextName
            // keeps its earlier value.
            if (placeActivity.arrayListOf.isEmpty()) {
                placeActivity.findViewById<TextView>(R.id.tv_xzcd).gone()
                placeActivity.findViewById<RecyclerView>(R.id.rv_xzcd).gone()
            }
            if (placeActivity.arrayListOf.size != 0) {
                placeActivity.nextName = placeActivity.arrayListOf[0]
            }
            placeActivity.xzcdAdapter.notifyDataSetChanged()

            // imgs is a comma-separated list, and each piece becomes one Banner; for example,
            // "a.jpg,b.jpg" gives two banners.
            val spRst = place.imgs.split(",")

            placeActivity.initbanner(ArrayList<Banner>(spRst.size).apply {
                spRst.forEach {
                    add(Banner(url = it))
                }
            })
            placeActivity.findViewById<TextView>(R.id.tv_name).text = place.name
            placeActivity.findViewById<TextView>(R.id.tv_type).text = place.siteTypeName
            // The store name is shown first, with its address in full-width parentheses after it.
            placeActivity.findViewById<TextView>(R.id.tv_address).text = place.storeName + "（" + place.storeAddress + "）"
            // Tapping iv_call passes storePhone to callPhone.
            placeActivity.findViewById<ImageView>(R.id.iv_call).setOnClickListener {
                placeActivity.callPhone(place.storePhone)
            }

            placeActivity.setShowPrice()
        }

        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // Codes 700 and 600: clear the stored login and return to the login screen
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        // dismissDialog runs after either branch, so the progress dialog also closes when the user
        // is sent to login.
        activity.dismissDialog()
    }

}
