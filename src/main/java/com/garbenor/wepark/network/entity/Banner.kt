/*
 * Holds one banner entry parsed from JSON with Gson and turns its text fields into navigation.
 * jumpPage matches name, then page, then type, as three nested levels of string comparisons. It
 * starts the matching screen with Anko's startActivity and passes turnId as the "id" extra
 * wherever a detail screen is opened. Three branches first post an EmptyEvent to the default
 * EventBus and then open MainActivity. Any combination not listed does nothing and reports
 * nothing.
 */
package com.garbenor.wepark.network.entity

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.garbenor.wepark.MainActivity
import com.garbenor.wepark.ui.course.CourseActivity
import com.garbenor.wepark.ui.course.CourseDetailActivity
import com.garbenor.wepark.ui.course.SmartStadiumActivity
import com.garbenor.wepark.ui.course.WelfareActivity
import com.garbenor.wepark.ui.course.WelfareDetailActivity
import com.garbenor.wepark.ui.discovery.NoticeDetailActivity
import com.garbenor.wepark.ui.discovery.ServiceActivity
import com.garbenor.wepark.ui.discovery.ShopListActivity
import com.garbenor.wepark.ui.home.FieldActivity
import com.garbenor.wepark.ui.home.JoinVipActivity
import com.garbenor.wepark.ui.home.MatchActivity
import com.garbenor.wepark.ui.home.MatchDetailActivity
import com.garbenor.wepark.ui.home.PlaceDetailActivity
import com.garbenor.wepark.ui.home.VideoDetailActivity
import com.garbenor.wepark.ui.home.VideoHomeActivity
import com.garbenor.wepark.ui.home.VideoListActivity
import com.garbenor.wepark.ui.mine.RechargeActivity
import com.garbenor.wepark.ui.welfare.GoodsDetailActivity
import com.garbenor.wepark.ui.welfare.ScoreShopActivity
import com.garbenor.wepark.ui.worldcup.WorldCupDetailActivity
import com.garbenor.wepark.ui.worldcup.WorldCupListActivity
import com.garbenor.wepark.utils.event.EmptyEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Every constructor parameter has a default, so a key missing from the JSON leaves an empty string
 * or zero. Two properties read different JSON keys: jumpUrl is filled from "jumpPage" and url from
 * "img". Only name, page, type and turnId affect jumpPage. Since name is a var, reassigning it
 * after parsing changes which branch jumpPage takes.
 */
data class Banner(val id: Int? = 0,
        val insertTime: String= "",
        val jumpType: Int=0,
        @SerializedName(value = "jumpPage")val jumpUrl: String="",
        val sort: Int=0,
        val isOpen: Int =0,
        val type: String="",
        var name: String="",
        var model: String="",
        val page: String="",
        val turnId: String="",
        val typeId: String="",
        val content: String="",
        val title: String="",
        val buttonImage: String="",
        var height: Int=0,
        var width: Int=0,
        var displayType: Int=0,
        @SerializedName(value = "img")val url: String="",
        val backgroundImage: String="") {

    fun jumpPage(context: Context) {
        // Matching is exact string equality, so the server text must agree character for
        // character, including the full-width parentheses in the welfare types. The explicit
        // no-jump name, the default empty name and any unknown name all fall through without
        // action.
        when (name) {
            "不跳转" -> {
            }
            "开始课程" -> {
                // The event is posted before the activity is started, so it reaches only
                // subscribers registered at that moment. The same pattern recurs with arguments 4
                // and 10 below.
                EventBus.getDefault().post(EmptyEvent(5))
                context.startActivity<MainActivity>()
            }

            "加入玩湃" -> {
                // page is consulted only inside the three outer branches. Some pages, such as the
                // membership and smart stadium ones, open a screen without looking at type at all.
                when (page) {
                    "主页" -> {
                        EventBus.getDefault().post(EmptyEvent(4))
                        context.startActivity<MainActivity>()
                    }
                    "课程列表" ->
                        when (type) {
                            "列表" -> {
                                context.startActivity<CourseActivity>()
                            }
                            "详情" -> {
                                // turnId is passed as an unparsed String extra. An empty turnId
                                // still opens the detail screen, with "" as its id.
                                context.startActivity<CourseDetailActivity>("id" to turnId)
                            }
                        }
                    "成为会员" -> {
                        context.startActivity<JoinVipActivity>()
                    }
                    "线上课得积分" -> {
                        when (type) {
                            "主页" -> {
                                // The two video pages share the same three screens and differ only
                                // in the Int "type" extra: 1 here and 2 in the branch below.
                                context.startActivity<VideoHomeActivity>("type" to 1)
                            }
                            "列表" -> {
                                // The list screen receives both turnId and the type extra, unlike
                                // the course, venue, match and world cup lists, which receive no
                                // extras.
                                context.startActivity<VideoListActivity>("id" to turnId, "type" to 1)
                            }
                            "详情" -> {
                                context.startActivity<VideoDetailActivity>("id" to turnId, "type" to 1)
                            }
                        }
                    }
                    "看视频得奖励" -> {
                        when (type) {
                            "主页" -> {
                                context.startActivity<VideoHomeActivity>("type" to 2)
                            }
                            "列表" -> {
                                context.startActivity<VideoListActivity>("id" to turnId, "type" to 2)
                            }
                            "详情" -> {
                                context.startActivity<VideoDetailActivity>("id" to turnId, "type" to 2)
                            }
                        }
                    }
                    "智慧球场" -> {
                        // This screen opens with no extras, whatever type and turnId hold.
                        context.startActivity<SmartStadiumActivity>()
                    }
                    "预约场地" -> {
                        when (type) {
                            "列表" -> {
                                context.startActivity<FieldActivity>()
                            }
                            "详情" -> {
                                context.startActivity<PlaceDetailActivity>("id" to turnId)
                            }
                        }
                    }
                    "赛事活动列表" -> {
                        when (type) {
                            "列表" -> {
                                context.startActivity<MatchActivity>()
                            }
                            "详情" -> {
                                context.startActivity<MatchDetailActivity>("id" to turnId)
                            }
                        }
                    }
                    "社区世界杯" -> {
                        when (type) {
                            "列表" -> {
                                context.startActivity<WorldCupListActivity>()
                            }
                            "详情" -> {
                                context.startActivity<WorldCupDetailActivity>("id" to turnId)
                            }
                        }
                    }
                }
            }

            "使用福利" -> {
                when (page) {
                    "主页" -> {
                        // The same post-then-open sequence as the course branch, here with
                        // argument 10.
                        EventBus.getDefault().post(EmptyEvent(10))
                        context.startActivity<MainActivity>()
                    }
                    "充值中心" -> {
                        context.startActivity<RechargeActivity>()
                    }
                    "本周福利" -> {
                        when (type) {
                            "赠送课时（主页）" -> {
                                // One welfare type sends "index" 1 and the next sends no extra.
                                // That second screen therefore depends on whatever value
                                // WelfareActivity uses when the key is absent.
                                context.startActivity<WelfareActivity>("index" to 1)
                            }
                            "限时折扣（主页）" -> {
                                context.startActivity<WelfareActivity>()
                            }
                            "指定折扣" -> {
                                // A specific discount opens its detail screen with turnId as "id",
                                // the same way as the goods detail below.
                                context.startActivity<WelfareDetailActivity>("id" to turnId)
                            }
                        }
                    }
                    "积分商城" -> {
                        when (type) {
                            "指定商品" -> {
                                context.startActivity<GoodsDetailActivity>("id" to turnId)
                            }
                            "主页" -> {
                                context.startActivity<ScoreShopActivity>()
                            }
                        }
                    }
                }
            }

            "探索玩湃" -> {
                when (page) {
                    "公告发布" -> {
                        when (type) {
                            "列表" -> {
                                // Announcements and frequently asked questions share
                                // ServiceActivity. The announcement list sends no extra, while the
                                // FAQ list below sends "index" 1.
                                context.startActivity<ServiceActivity>()
                            }
                            "详情" -> {
                                context.startActivity<NoticeDetailActivity>("id" to turnId)
                            }
                        }
                    }
                    "常见问题" -> {
                        when (type) {
                            "列表" -> {
                                context.startActivity<ServiceActivity>("index" to 1)
                            }
                            "详情" -> {
                                // NoticeDetailActivity likewise serves both detail cases. It gets
                                // "type" 2 here and no type for announcement detail.
                                context.startActivity<NoticeDetailActivity>("id" to turnId, "type" to 2)
                            }
                        }
                    }
                    "门店列表" -> {
                        // The store list ignores both type and turnId.
                        context.startActivity<ShopListActivity>()
                    }
                }
            }

        }


    }
}
