/*
 * Takes the match detail response, writes it into MatchDetailActivity's fields and views, and
 * closes the loading dialog on both success and error. onSuccess stores the match, joins the store
 * names, fills the banner list and text views, and shows each price line only for a non-zero
 * amount. onError returns the user to login for two codes and uses the base handling otherwise.
 */
package com.garbenor.wepark.ui.home

import androidx.core.os.bundleOf
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.showAllowingStateLoss
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.dialog.CheckShopsDialog
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.utils.extention.clickDelay
import com.garbenor.wepark.utils.extention.loadLongImage
import kotlinx.android.synthetic.main.activity_match_deatil.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity

class MatchDetailSubscriber(
    private val activity: BaseActivity,
    private val showToast: Boolean,
    helper: RequestHelper,
    private val matchActivity: MatchDetailActivity
) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // Stored first so the activity's action button can pass it to JoinMatchActivity; a null
        // response leaves it null and skips all the binding below.
        matchActivity.match = data as Match?
        data?.let {
            // When hasPass is 1, the action button is relabelled, disabled and greyed out; other
            // values leave it as laid out.
            if (it.hasPass == 1) {
                matchActivity.tv_action.setText("报名已截止")
                matchActivity.tv_action.isEnabled=false
                matchActivity.tv_action.backgroundColorResource = R.color.disableColor
            }
            // 多个门店名以逗号拼接
            it.storeInfos?.let { shopinfo ->
                val buffer = StringBuffer()
                // Puts a comma after every name but the last, e.g. stores A, B, C give "A,B,C".
                shopinfo.indices.forEach {
                    if (it == shopinfo.size - 1)
                        buffer.append(shopinfo[it].name)
                    else
                        buffer.append(shopinfo[it].name+",")
                }
                matchActivity.tv_shops.setText(buffer)
                // Above 40 characters, mtvcheckmore is shown and opens CheckShopsDialog with the
                // full joined string; otherwise it is hidden.
                if(buffer.length>40){
                    matchActivity.mtvcheckmore.visible()
                    matchActivity.mtvcheckmore.clickDelay {
                        val checkShopsDialog = CheckShopsDialog()
                        checkShopsDialog.arguments = bundleOf("shopinfo" to buffer.toString())
                        checkShopsDialog.showAllowingStateLoss( matchActivity.supportFragmentManager, "checkshops")
                    }
                }else{
                    matchActivity.mtvcheckmore.gone()
                }
            }
            // Splits the comma-separated imgs into one Banner per URL and appends them to the list
            // the adapter already holds, e.g. "a.jpg,b.jpg" adds two banners.
            matchActivity.bannerImg.addAll(it.imgs.split(",").map { img ->
                Banner(url = img)
            })
            matchActivity.bannerAdapter.notifyDataSetChanged()
            matchActivity.banner.setCurrentItem(1)
            matchActivity.tv_name.setText(it.name)
            matchActivity.tv_condition.setText(it.condition + "参与")
            matchActivity.tv_address.setText("${it.storeName}(${it.storeAddress})")
            matchActivity.tv_deadline.setText(it.registerEndTime)
            matchActivity.tv_start_time.setText(it.startTime)
            matchActivity.tv_end_time.setText(it.endTime)
            matchActivity.tv_age.setText(it.age)
            matchActivity.tv_city.setText("${it.province}|${it.city}")
            matchActivity.tv_play_address.setText(it.address)
            val cashPrice = it.cashPrice
            // The span colours the first 3 characters (the payment label) with textColor66 and
            // bolds the amount after it; the view is made visible only for a non-zero price.
            if (cashPrice != null && cashPrice.toDouble() != 0.0) {
                String.format("支付：¥%s/人", cashPrice).let { result ->
                    matchActivity.tv_price.setText(SpanBuilder(result).color(matchActivity, 0, 3, R.color.textColor66)
                        .bold(3, result.length)
                        .build())
                }
                matchActivity.tv_price.visible()
            }
            val coinPrice = it.playPaiCoin
            // Same pattern, but the label is 4 characters long, so the span splits at 4.
            if (coinPrice != null && coinPrice.toInt() != 0) {
                String.format("玩湃币：%s币/人", coinPrice).let { coin ->
                    matchActivity.tv_coin.setText(SpanBuilder(coin).color(matchActivity, 0, 4, R.color.textColor66)
                        .bold(4, coin.length)
                        .build())
                }
                matchActivity.tv_coin.visible()
            }
            val clssPrice = it.classPrice
            // Same pattern again, with a 3-character label.
            if (clssPrice != null && clssPrice.toInt() != 0) {
                String.format("课时：%s课时/人", clssPrice).let { coin ->
                    matchActivity.tv_course_time.setText(SpanBuilder(coin).color(matchActivity, 0, 3, R.color.textColor66)
                        .bold(3, coin.length)
                        .build())
                }
                matchActivity.tv_course_time.visible()
            }
            matchActivity.tv_introduce.setText(it.introduction)
            // registrationNotes is loaded as an image into iv_introduction only when non-empty.
            it.registrationNotes.takeIf { url ->
                !url.isNullOrEmpty()
            }?.let { notes ->
                notes.loadLongImage(matchActivity, matchActivity.iv_introduction)
            }
        }
        // Runs even when data was null, so the loading dialog closes in every success case.
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // For codes 700 and 600, the saved token and userId are removed, the application's exit is
        // called and LoginActivity is started; any other code goes to the base handling.
        if (code == 700 || code == 600) {
            SPUtils.instance().remove("token").remove("userId").apply()
            (activity.application as WeparkApplication).exit()
            activity.startActivity<LoginActivity>()
        } else {
            super.onError(code, msg)
        }
        activity.dismissDialog()
    }
}
