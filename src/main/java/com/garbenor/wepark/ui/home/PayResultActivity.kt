/*
 * Shows the outcome screen after a payment or sign-up. The integer "type" extra chooses one branch
 * of initView, which sets the tip text, its icon, the title and the labels of tv_cancel and
 * tv_action. initClick then routes by the label tv_action is showing, so each label string must
 * match in both methods. Two success types also fill coupon lists from the server: course sign-up
 * through initcouponRl and VIP upgrade through getCoupon. Both requests share the same error
 * handling and close the dialog when they finish.
 */
package com.garbenor.wepark.ui.home

import androidx.recyclerview.widget.LinearLayoutManager

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils

import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.R
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.HttpManager
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.VipResultBean
import com.garbenor.wepark.ui.TransparentStatusBarActivity
import com.garbenor.wepark.ui.card.MyCardActivity
import com.garbenor.wepark.ui.course.MyCourseActivity
import com.garbenor.wepark.ui.course.MyCourseDetailActivity
import com.garbenor.wepark.ui.course.adapter.PaySuccessCouponAdapter
import com.garbenor.wepark.ui.course.adapter.PaySuccessTicketAdapter
import com.garbenor.wepark.ui.game.MyDataActivity
import com.garbenor.wepark.ui.login.LoginActivity
import com.garbenor.wepark.ui.mine.RechargeActivity
import com.garbenor.wepark.ui.welfare.ExchangeRecordActivity
import com.garbenor.wepark.ui.welfare.RechargeRecordActivity
import com.garbenor.wepark.ui.worldcup.MyWorldActivity
import com.garbenor.wepark.utils.event.EmptyEvent

import kotlinx.android.synthetic.main.activity_pay_rlt.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class PayResultActivity:TransparentStatusBarActivity(){

	/**
	 * Values of the "type" extra. Most come as success/failure pairs. initClick also checks
	 * TYPE_EXCHANGE_SUC, TYPE_WORLD_SUC and TYPE_CARD_FAILED to choose a target among buttons that
	 * share a label.
	 */
	companion object {
		const val TYPE_VIP_SUC = 1          //升级vip成功
		const val TYPE_VIP_FAILED = 2       //升级vip失败
		const val TYPE_COURSE_SUC = 3       //付款后课程报名成功
		const val TYPE_COURSE_FAILED = 4    //付款后课程报名失败
		const val TYPE_RECHARGE_SUC = 5     //充值成功
		const val TYPE_RECHARGE_FAILED = 6  //充值失败
		const val TYPE_MATCH_SUC = 7        //比赛报名成功
		const val TYPE_MATCH_FAILED = 8     //比赛报名失败
		const val TYPE_PLACE_SUC = 9        //场馆预约成功
		const val TYPE_PLACE_FAILED = 10    //场馆预约失败
		const val TYPE_COURSE_CONTINUE_SUC = 11     //续课成功
		const val TYPE_COURSE_CONTINUE_FAILED = 12  //续课失败
		const val TYPE_EXCHANGE_SUC = 13             //兑换成功
		const val TYPE_EXCHANGE_FAILED = 14         //兑换失败

		const val TYPE_PAYCOURSSUCCESS = 15
		const val TYPE_PAYCOURFAILED = 16

		//游戏
		const val TYPE_GAME_SUCCESS = 17
		const val TYPE_GAME_FAILED = 18

		const val TYPE_WORLD_SUC = 19           //报名成功
		const val TYPE_WORLD_FAILED = 20        //报名失败

		const val TYPE_CARD_FAILED = 21         //惠民卡购买失败
		const val TYPE_CARD_SUC = 22            //惠民卡购买成功
	}

	/**
	 * Defaults to 1 (TYPE_VIP_SUC) when the extra is absent, so a missing type shows the VIP
	 * success layout and calls getCoupon with vipId.
	 */
	private val type by lazy {
		intent.getIntExtra("type", 1)
	}

	/**
	 * Holds the message passed in by the caller. Failure branches show it in place of their
	 * default text when it is non-empty, and test it for substrings to relabel tv_action.
	 */
	private val msg by lazy {
		intent.getStringExtra("msg") ?: ""
	}

	/**
	 * Defaults to 0 when absent; it is sent unchanged to queryCouponList.
	 */
	private val vipId by lazy {
		intent.getIntExtra("vipId", 0)
	}

	/**
	 * Read only by initcouponRl (TYPE_COURSE_SUC). There it must parse as an Int, because toInt()
	 * throws on an empty or non-numeric string.
	 */
	val lessonid by lazy{
	intent.getStringExtra("lessonId") ?: ""
	}

	/**
	 * Both adapters start with empty lists and are refilled in place through mData, never
	 * replaced.
	 */
	val couponAdapter by lazy {
		PaySuccessCouponAdapter(arrayListOf())
	}

	val ticketAdapter by lazy {
		PaySuccessTicketAdapter(arrayListOf())
	}

	override fun setContentView(): Int {
		return R.layout.activity_pay_rlt
	}

	/**
	 * tv_action chooses its target by matching its current text against labels that initView sets.
	 * If a label changes in only one method, the click falls to the final else.
	 */
	override fun initClick() {
		tv_back.setOnClickListener {
			startActivity<MainActivity>()
		}
		// "返回首页" opens MainActivity and leaves this activity open; any other label only finishes
		// it.
		tv_cancel.setOnClickListener {
			if (tv_cancel.text == "返回首页") {
				startActivity<MainActivity>()
			} else {
				finish()
			}
		}
		tv_action.setOnClickListener {
			val txt = tv_action.text
			if (txt == "立即预约") {
				// The event is posted to the default bus before MainActivity starts, and this
				// activity is not finished.
				EventBus.getDefault().post(EmptyEvent(5))
				startActivity<MainActivity>()
			} else if (txt == "去充值") {
				startActivity<RechargeActivity>()
				finish()
			} else if (txt == "去续课") {
				startActivity<MyCourseActivity>()
				finish()
			} else if (txt == "查看详情") {
				// "查看详情" is set by both TYPE_RECHARGE_SUC and TYPE_EXCHANGE_SUC, so type decides
				// which record list opens.
				if (type == TYPE_EXCHANGE_SUC) {
					startActivity<ExchangeRecordActivity>("index" to 1)
				} else {
					startActivity<RechargeRecordActivity>()
				}
				finish()
			} else if (txt == "查看报名") {
				// "查看报名" is shared by TYPE_MATCH_SUC and TYPE_WORLD_SUC.
				if (type == TYPE_WORLD_SUC) {
					startActivity<MyWorldActivity>()
				} else {
					startActivity<MyMatchActivity>()
				}
				finish()
			} else if (txt == "查看预约") {
				startActivity<MyPlaceActivity>()
				finish()
			} else if (txt == "返回") {
				// Finishes without opening the course detail screen only when type is
				// TYPE_CARD_FAILED.
				if (type != TYPE_CARD_FAILED) {
					startActivity<MyCourseDetailActivity>()
				}
				finish()
			} else if (txt == "我的数据") {
				startActivity<MyDataActivity>()
				finish()
			} else if (txt == "查看玩湃惠民卡") {
				startActivity<MyCardActivity>()
				finish()
			} else {
				// Any label not matched above, for example one initView left unchanged, returns
				// RESULT_OK to the caller.
				setResult(RESULT_OK)
				finish()
			}
		}
	}

	/**
	 * Shows cl_vip_suc and loads the coupon list for lessonid. A null data payload leaves the list
	 * empty.
	 */
	fun initcouponRl() {
		cl_vip_suc.visible()
		rv_coupon.layoutManager = LinearLayoutManager(this)
		rv_coupon.adapter = couponAdapter
		HttpManager.paymentCourseCouponList(lessonid.toInt()).defaultScheduler()
				.subscribe(object : ResultDataSubscriber<List<Coupon>>(this) {
					override fun onSuccess(msg: String?, data: List<Coupon>?) {
						data?.let {
							couponAdapter.mData.clear()
							couponAdapter.mData.addAll(it)
							couponAdapter.notifyDataSetChanged()

						}
						dismissDialog()
					}

					override fun isShowToast(): Boolean = true

					override fun onError(code: Int, msg: String) {
						// On code 700 or 600 it removes "token" and "userId", calls the
						// application's exit() and opens LoginActivity. Other codes go to the
						// default handling. The dialog is dismissed on both paths.
						if (code == 700 || code == 600) {
							SPUtils.instance().remove("token").remove("userId").apply()
							(application as WeparkApplication).exit()
							startActivity<LoginActivity>()
						} else {
							super.onError(code, msg)
						}
						dismissDialog()
					}

				})
	}

	override fun initView() {

		// An unknown type matches no branch and leaves the layout as inflated. Failure branches
		// share one pattern: message text, the zhifushibai top icon, ll_button shown and the title
		// "支付失败".
		when (type) {
			TYPE_VIP_SUC -> {    //成为会员成功
				cl_vip_suc.visible()
				tv_back.visible()
				cl_vip_suc.visible()
				getCoupon()
				title = "成为会员"
			}

			TYPE_VIP_FAILED -> {  //成为会员失败
				tv_tip.text = "支付失败"
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "成为会员"
			}
			// The only branch besides VIP success that loads coupons, so lessonId must be valid
			// here.
			TYPE_COURSE_SUC -> { //报名成功
				tv_tip.text = "报名成功，请及时预约运动营上课！"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "立即预约"
				title = "支付成功"

				initcouponRl()
			}
			// Sets only the tip text. It shows no buttons and sets no title.
			TYPE_PAYCOURSSUCCESS -> {
				tv_tip.text = "支付成功"
			}
			TYPE_PAYCOURFAILED -> {
				tv_tip.text = "支付失败"
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_COURSE_FAILED -> {  //报名失败
				tv_tip.text = if (msg.isEmpty()) "报名失败" else msg
				// Example: msg "余额不足" contains "不足", so tv_action reads "去充值" and opens
				// RechargeActivity.
				if ("不足" in msg) {
					tv_action.text = "去充值"
				}
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"

			}
			TYPE_RECHARGE_SUC -> { //充值成功
				tv_tip.text = "充值成功！"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看详情"
				title = "支付成功"
			}

			TYPE_RECHARGE_FAILED -> {  //充值失败
				tv_tip.text = if (msg.isEmpty()) "充值失败" else msg
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_MATCH_SUC -> {  //比赛报名成功
				tv_tip.text = "报名成功，请注意活动开始时间！"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看报名"
				title = "支付成功"
			}
			TYPE_MATCH_FAILED -> {  //比赛报名失败
				tv_tip.text = if (msg.isEmpty()) "报名失败" else msg
				// The "玩湃币" check comes first, so a message containing both substrings gets "去充值".
				if ("玩湃币" in msg) {
					tv_action.text = "去充值"
				} else if ("课时" in msg) {
					tv_action.text = "去续课"
				}
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_PLACE_SUC -> {  //场馆预约成功
				tv_tip.text = "预约成功，请注意预约开始时间！"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看预约"
				title = "支付成功"
			}
			TYPE_PLACE_FAILED -> {  //场馆预约失败
				tv_tip.text = if (msg.isEmpty()) "预约失败" else msg
				if ("玩湃币" in msg) {
					tv_action.text = "去充值"
				}
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_COURSE_CONTINUE_SUC -> { //续课成功
				tv_tip.text = "续课成功！"
				ll_button.visible()
				// Hides tv_cancel, so "返回" is the only button. Its click opens
				// MyCourseDetailActivity and finishes.
				tv_cancel.gone()
				tv_action.text = "返回"
				title = "支付成功"
			}
			TYPE_COURSE_CONTINUE_FAILED -> {//续课失败
				tv_tip.text = if (msg.isEmpty()) "续课失败！" else msg
				if ("不足" in msg) {
					tv_action.text = "去充值"
				}
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_EXCHANGE_SUC -> { //兑换成功
				tv_tip.text = "兑换成功！"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看详情"
				title = "支付成功"
			}
			TYPE_EXCHANGE_FAILED -> {  //兑换失败
				tv_tip.text = if (msg.isEmpty()) "兑换失败！" else msg
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			// Sets no title, unlike the other success branches.
			TYPE_GAME_SUCCESS -> {
				tv_tip.text = "支付成功"
				ll_button.visible()
				tv_cancel.gone()
				tv_action.text = "我的数据"
			}
			TYPE_GAME_FAILED -> {
				tv_tip.text = if (msg.isEmpty()) "支付失败！" else msg
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				ll_button.visible()
				title = "支付失败"
			}
			TYPE_WORLD_SUC -> {
				tv_tip.text = "报名成功，请等待平台通知具体开赛时间"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看报名"
				title = "支付成功"
			}
			TYPE_WORLD_FAILED -> {
				tv_tip.text = if (msg.isEmpty()) "报名失败" else msg
				// The first matching condition wins, which gives the same priority as the
				// TYPE_MATCH_FAILED branch.
				when {
					"玩湃币" in msg -> tv_action.text = "去充值"
					"课时" in msg -> tv_action.text = "去续课"
				}
				ll_button.visible()
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				title = "支付失败"
			}
			TYPE_CARD_FAILED -> {
				// Always prefixes msg, even when it is empty.
				tv_tip.text = "支付失败，$msg"
				tv_tip.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.zhifushibai, 0, 0)
				ll_button.visible()
				title = "支付失败"
			}
			TYPE_CARD_SUC -> {
				tv_tip.text = "购买成功"
				ll_button.visible()
				tv_cancel.text = "返回首页"
				tv_action.text = "查看玩湃惠民卡"
				title = "支付成功"
			}
		}
	}


	/**
	 * Fills both the coupon list and the ticket list for a new VIP. isVip is set to true before
	 * the data arrives, so the rows bind in VIP mode.
	 */
	private fun getCoupon() {
		rv_coupon.layoutManager = LinearLayoutManager(this)
		rv_coupon.adapter = couponAdapter
		couponAdapter.isVip = true
		rv_ticket.layoutManager = LinearLayoutManager(this)
		rv_ticket.adapter = ticketAdapter
		// The tip text is replaced only when data is non-null. Otherwise the layout's own text
		// stays.
		HttpManager.queryCouponList(vipId).defaultScheduler()
				.subscribe(object : ResultDataSubscriber<VipResultBean>(this) {
					override fun onSuccess(msg: String?, data: VipResultBean?) {
						data?.let {
							couponAdapter.mData.clear()
							couponAdapter.mData.addAll(it.couponVipRespList)
							couponAdapter.notifyDataSetChanged()

							ticketAdapter.mData.clear()
							ticketAdapter.mData.addAll(it.ticketVipRespList)
							ticketAdapter.notifyDataSetChanged()

							tv_tip.text = "支付成功，恭喜您成为玩湃会员！并获得优惠券！"
						}
						dismissDialog()
					}

					override fun isShowToast(): Boolean = true

					// Same handling as in initcouponRl: codes 700 and 600 clear the stored
					// credentials and open LoginActivity, and the dialog is dismissed either way.
					override fun onError(code: Int, msg: String) {
						if (code == 700 || code == 600) {
							SPUtils.instance().remove("token").remove("userId").apply()
							(application as WeparkApplication).exit()
							startActivity<LoginActivity>()
						} else {
							super.onError(code, msg)
						}
						dismissDialog()
					}
				})
	}
}
