/*
 * Wraps backend calls behind one singleton. Each public method gets an ApiService from request()
 * and returns the resulting Flowable without subscribing to it, so the caller owns subscription,
 * threading and error handling. The Flowable usually carries a ResultData envelope. Some methods
 * add a step before delegating: they pick an endpoint path from an integer type, add the fixed
 * page size, fill in the position stored in WeparkApplication.lat and lon, or pass their arguments
 * to ApiService in a different order than they receive them. The object holds no mutable state.
 * Its only shared inputs are PAGE_SIZE and the coordinates read from WeparkApplication at call
 * time.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.data.ResultData

import com.google.gson.JsonObject
import com.garbenor.wepark.WeparkApplication
import com.garbenor.wepark.network.entity.Banner
import com.garbenor.wepark.network.entity.Card
import com.garbenor.wepark.network.entity.CardDescriptionBean
import com.garbenor.wepark.network.entity.CardDetail
import com.garbenor.wepark.network.entity.CardHomeBean
import com.garbenor.wepark.network.entity.CodeResultUser
import com.garbenor.wepark.network.entity.CoinRecord
import com.garbenor.wepark.network.entity.CommonData
import com.garbenor.wepark.network.entity.Coupon
import com.garbenor.wepark.network.entity.Course
import com.garbenor.wepark.network.entity.CourseHomeData
import com.garbenor.wepark.network.entity.CourseRecord
import com.garbenor.wepark.network.entity.DefaultData
import com.garbenor.wepark.network.entity.DeviceBean
import com.garbenor.wepark.network.entity.DoingWorldCupBean
import com.garbenor.wepark.network.entity.Evaluation
import com.garbenor.wepark.network.entity.ExchangeDetail
import com.garbenor.wepark.network.entity.ExchangeRecord
import com.garbenor.wepark.network.entity.GameBean
import com.garbenor.wepark.network.entity.GameRecordBean
import com.garbenor.wepark.network.entity.Goods
import com.garbenor.wepark.network.entity.GoodsDetail
import com.garbenor.wepark.network.entity.HomeData
import com.garbenor.wepark.network.entity.JoinedCourse
import com.garbenor.wepark.network.entity.Match
import com.garbenor.wepark.network.entity.Medal
import com.garbenor.wepark.network.entity.MyCardBean
import com.garbenor.wepark.network.entity.MyCardDetail
import com.garbenor.wepark.network.entity.MyCourseDetail
import com.garbenor.wepark.network.entity.MyCourseList
import com.garbenor.wepark.network.entity.MySite
import com.garbenor.wepark.network.entity.Notice
import com.garbenor.wepark.network.entity.Order
import com.garbenor.wepark.network.entity.PayCoursInfo
import com.garbenor.wepark.network.entity.PayCourse
import com.garbenor.wepark.network.entity.Place
import com.garbenor.wepark.network.entity.PlaceTime
import com.garbenor.wepark.network.entity.Practice
import com.garbenor.wepark.network.entity.Rank
import com.garbenor.wepark.network.entity.RechargeItem
import com.garbenor.wepark.network.entity.Report
import com.garbenor.wepark.network.entity.ReserveRecord
import com.garbenor.wepark.network.entity.RewardAnswer
import com.garbenor.wepark.network.entity.RewardQuestion
import com.garbenor.wepark.network.entity.Shop
import com.garbenor.wepark.network.entity.ShopDetail
import com.garbenor.wepark.network.entity.ShopListBean
import com.garbenor.wepark.network.entity.Student
import com.garbenor.wepark.network.entity.UserInfo
import com.garbenor.wepark.network.entity.VideoBean
import com.garbenor.wepark.network.entity.VideoTypeBean
import com.garbenor.wepark.network.entity.VipPageBean
import com.garbenor.wepark.network.entity.VipResultBean
import com.garbenor.wepark.network.entity.WeeksOfCourseDetails
import com.garbenor.wepark.network.entity.Welfare
import com.garbenor.wepark.network.entity.WelfareDetail
import com.garbenor.wepark.network.entity.WelfareHomeData
import com.garbenor.wepark.network.entity.WorldCupBean
import com.garbenor.wepark.network.entity.WorldCupRecord
import com.garbenor.wepark.network.entity.WorldRank
import com.garbenor.wepark.network.entity.WxLoginBean
import com.garbenor.wepark.utils.pay.PayInfo

import io.reactivex.Flowable

import okhttp3.ResponseBody

/**
 * Being a Kotlin object, it is reached as HttpManager.method with no instance to build or inject,
 * and every member is stateless apart from the constant below.
 */
object HttpManager {
    /**
     * Page length sent next to the page index by querySiteList, queryMySite,
     * queryBenefitsVideosList, queryMyCompetitionList, voucherDetail and integralMallList. The
     * other methods that take a page, such as stuAppointList, gameRecord or getMyWorldCupList,
     * pass only the index.
     */
    private const val PAGE_SIZE = 20

    /**
     * Calls create on RRetrofit.instance() again on every request and keeps no reference, so each
     * call uses whatever Retrofit instance that accessor returns at that moment.
     */
    private fun request(): ApiService {
        return RRetrofit.instance().create(ApiService::class.java)
    }

    /**
     * 获取h5
     */
    fun getH5(type: Int): Flowable<ResultData<String>> {
        return request().getH5(type)
    }

    /**
     * 查询基础设置
     */
    fun queryBasisSet(): Flowable<ResultData<ArrayList<CommonData>>> {
        return request().queryBasisSet()
    }

    /**
     * 获取省市信息
     * @param code
     */
    fun queryProvinceAndCity(code: String?): Flowable<ResultData<ArrayList<CommonData>>> {
        return request().queryProvinceAndCity(code)
    }

    /**
     * queryStoreByCityCode
     */
    fun queryStoreByCityCode(code: String, provinceCode: String): Flowable<ResultData<ArrayList<CommonData>>> {
        return request().queryStoreByCityCode(code,provinceCode)
    }

    /**
     * 查询版本
     */
    fun queryVersionByType(): Flowable<ResultData<JsonObject>> {
        return request().queryVersionByType()
    }

    /**
     * 系统配置
     */
    fun querySystemSetByType(type: Int): Flowable<ResultData<JsonObject>> {
        return request().querySystemSetByType(type)
    }

    /**
     * 获取首页参与捡球盘列表
     */
    fun queryJoinPlayPai(lat: Double?, lon: Double?): Flowable<ResultData<HomeData>> {
        // The coordinates come from the caller here rather than from WeparkApplication, and both
        // are nullable and forwarded unchanged.
        return request().queryJoinPlayPai( lat, lon)
    }

    /**
     * 会员支付
     * @param payType
     * @param id
     */
    fun addVipPayment(payType: Int, id: Int): Flowable<ResultData<PayInfo>> {
        return request().addVipPayment(payType, id)
    }

    /**
     * 门店课程支付
     */
    fun paymentCourse(payType: Int, id: String, courseId: String, price: Double,
                      students: String, coupon: Long, orderId: String?): Flowable<ResultData<PayInfo>> {
        return request().paymentCourse(payType, id, courseId, price, students, coupon, orderId)
    }

    fun payment(payType: Int, id: String, courseId: String, courseCount: Int, students: String,
                useCoupon: Int, coupon: Long, cash: Double, playPaiCoin: Int?): Flowable<ResultData<PayInfo>> {
        // Only playPaiCoin may be null. Every other value, including the coupon id, the useCoupon
        // flag and the cash amount, must be supplied by the caller.
        return request().payment(payType, id, courseId, courseCount, students, useCoupon, coupon, cash, playPaiCoin)
    }

    /**
     * 门店课程支付2
     * @param map
     */
    fun paymentCourse2(map: HashMap<String, Any>): Flowable<ResultData<PayInfo>> {
        // Nothing is added to the map, so it must already contain every field this payment needs,
        // with the names ApiService expects.
        return request().paymentCourse2(map)
    }

    /**
     * 参赛支付
     * @param payType
     * @param id
     * @param ids
     */
    fun paymentCompetition(payType: Int, id: String, ids: String, coursePaymentId: String? = null): Flowable<ResultData<PayInfo>> {
        // coursePaymentId defaults to null, so callers without a related course payment can omit
        // it.
        return request().paymentCompetition(payType, id, ids, coursePaymentId)
    }

    /**
     * 门店推荐
     * @param shopId
     */
    fun queryStoreConfig(shopId: String): Flowable<ResultData<List<Banner>>> {
        return request().queryStoreConfig(shopId)
    }

    /**
     * 首页课程轮播
     * @param shopId
     */
    fun queryIndexSet(shopId: String): Flowable<ResultData<List<Banner>>> {
        return request().queryIndexSet(shopId)
    }

    /**
     * 查询体测报告
     * @param id
     */
    fun queryPhysical(id: String): Flowable<ResultData<Report>> {
        return request().queryPhysical(id)
    }

    /**
     * 回约
     * @param time
     * @param stuId
     * @param courseId
     */
    fun reverse(
        time: String, stuId: String,
        courseId: String
    ): Flowable<ResultData<Any>> {
        return request().reverse(time, stuId, courseId)
    }

    /**
     * 取消课程
     * @param id
     */
    fun cancelCourse(id: String): Flowable<ResultData<Any>> {
        return request().cancelCourse(id)
    }

    /**
     * stuAppointList
     * @param page
     * @param type
     */
    fun stuAppointList(
        page: Int,
        id: String,
        type: Int,
        timeType: Int?,
        search: String?
    ): Flowable<ResultData<List<ReserveRecord>>> {
        // The page index arrives first but is handed to ApiService last, after search. id, type,
        // timeType and search keep their relative order, and no page size is sent.
        return request().stuAppointList(id, type, timeType, search, page)
    }

    /**
     * 福利课程页首页
     */
    fun indexOfAppUser(): Flowable<ResultData<WelfareHomeData>> {
        // Position is read from WeparkApplication when the call is made, so a request issued
        // before those fields are set sends whatever they hold at that time.
        return request().indexOfAppUser(WeparkApplication.lat, WeparkApplication.lon)
    }

    /**
     * 查询商品和课程小黄车
     */
    fun goodsOfCourseStore( isCourse: Int,
                           id: String): Flowable<ResultData<DefaultData>> {
       // The isCourse flag and id come from the caller. Latitude and longitude are appended from
       // WeparkApplication rather than passed in.
       return request().goodsOfCourseStore( isCourse, id, WeparkApplication.lat, WeparkApplication.lon)
    }

    /**
     * 用户信息
     */
    fun userDetails(): Flowable<ResultData<UserInfo>> {
        return request().userDetails()
    }

    /**
     * 上传图片
     * @param userImage
     */
    fun uploadImage(userImage: String): Flowable<ResultData<Any>> {
        return request().uploadImage(userImage)
    }

    /**
     * 查询视频分类
     */
    fun queryClassificationBenefitsVideosList(type: Int, search: String?): Flowable<ResultData<List<VideoTypeBean>>> {
        // type and the nullable search text go through unchanged. This category list takes no
        // page, unlike the video list below.
        return request().queryClassificationBenefitsVideosList(type, search)
    }

    /**
     * 获取视频列表
     * @param type
     * @param page
     */
    fun queryBenefitsVideosList(type: String, page: Int, search: String?): Flowable<ResultData<List<VideoBean>>> {
        // The caller supplies only the category, page and search text. The size is fixed at
        // PAGE_SIZE and sent between page and search.
        return request().queryBenefitsVideosList(type, page, PAGE_SIZE, search)
    }

    /**
     * 获取视频详情
     * @param id
     */
    fun queryBenefitsVideosInfo(id: String): Flowable<ResultData<VideoBean>> {
        // Returns a single VideoBean for the id, the same entity type the paged list above
        // returns.
        return request().queryBenefitsVideosInfo(id)
    }

    /**
     * 已课源详情
     * @param id
     */
    fun afterSourceDetail(id: String, courseId: String, scId: String): Flowable<ResultData<Practice>> {
        // ApiService receives id, scId, courseId, whereas this method's parameters are id,
        // courseId, scId. Keep that mapping when adding or moving parameters.
        return request().afterSourceDetail(id, scId, courseId)
    }

    fun receiveAward(id: String): Flowable<ResultData<Any>> {
        // Passes only the id; the reply type is Any, so callers get no typed body back.
        return request().receiveAward(id)
    }

    /**
     *
     * @param id
     * @param courseId
     * @param scId
     */
    fun updateVideoStatus(id: String, courseId: String, scId: String): Flowable<ResultData<Any>> {
        // Unlike afterSourceDetail, this passes id, courseId and scId in the same order it
        // receives them.
        return request().updateVideoStatus(id, courseId, scId)
    }

    /**
     * 查询场地列表
     * @param page
     * @param cityCode
     * @param startTime
     */
    fun querySiteList(
        page: Int,
        cityCode: String?,
        startTime: String?,
        endTime: String?,
        siteType: Int?,
        shopId: String?,
        search: String?
    ): Flowable<ResultData<List<Place>>> {
        // Sends page and PAGE_SIZE, then the stored device position, then the caller's filters.
        // Every filter is nullable, so a call with only a page asks for an unfiltered list.
        return request().querySiteList(
            page,
            PAGE_SIZE,
            WeparkApplication.lat,
            WeparkApplication.lon,
            cityCode,
            startTime,
            endTime,
            siteType,
            shopId,
            search
        )
    }

    /**
     * 查询我的场地列表
     * @param page
     * @param state
     */
    fun queryMySite(
        page: Int,
        state: Int?
    ): Flowable<ResultData<List<Place>>> {
        // state is nullable, so callers can request every state by passing null; the size is fixed
        // at PAGE_SIZE.
        return request().queryMySite(page, PAGE_SIZE, state)
    }

    fun cancelMySite(id: String): Flowable<ResultData<Any>> {
        // Counterpart to queryMySite; takes only the booking id and returns an untyped reply.
        return request().cancelMySite(id)
    }

    /**
     * 查询比赛列表
     * @param cityCode
     * @param search
     */
    fun queryCompetitionList(
        cityCode: String?,
        registerCondition: Int?,
        heat: String?,
        search: String?
    ): Flowable<ResultData<List<Match>>> {
        // All four filters are nullable and passed in the same order, with no page argument, so
        // this list is fetched in one request.
        return request().queryCompetitionList(cityCode, registerCondition, heat, search)
    }

    /**
     * 查询我的比赛列表
     * @param type
     * @param page
     */
    fun queryMyCompetitionList(type: Int, page: Int): Flowable<ResultData<List<Match>>> {
        // type and page come from the caller, and the size is fixed at PAGE_SIZE.
        return request().queryMyCompetitionList(type, page, PAGE_SIZE)
    }

    /**
     * 场地类型
     */
    fun querySiteType(): Flowable<ResultData<List<CommonData>>> {
        return request().querySiteType()
    }

    /**
     * 优惠券列表
     * @param id
     */
    fun paymentCourseCouponList(id: Int? = null): Flowable<ResultData<List<Coupon>>> {
        // id defaults to null, so the coupon list can be requested without naming a course.
        return request().paymentCourseCouponList(id)
    }

    /**
     * 优惠券列表
     * @param vipId
     */
    fun queryCouponList(vipId: Int): Flowable<ResultData<VipResultBean>> {
        // Unlike the other coupon queries, this returns one VipResultBean rather than a list.
        return request().queryCouponList(vipId)
    }

    fun queryMySiteById( id: String): Flowable<ResultData<MySite>> {
        // Fetches one MySite record by id, the detail counterpart of the queryMySite list.
        return request().queryMySiteById(id)
    }

    fun payCourseInfo(id: Int): Flowable<ResultData<PayCoursInfo>> {
        // Takes an Int id, while most detail lookups in this object take a String.
        return request().payCourseInfo(id)
    }

    fun payCourse(map: HashMap<String, Any>,time: List<String>): Flowable<ResultData<Any>> {
        // The time list travels as its own argument beside the map instead of being placed inside
        // it.
        return request().payCourse(map,time)
    }

    fun getMyCourseList(): Flowable<ResultData<List<MyCourseList>>> {
        return request().getMyCourseList()
    }

    fun queryArrangeCourseList(): Flowable<ResultData<List<CommonData>>> {
        return request().queryArrangeCourseList()
    }

    fun registeredCourses(
        type: Int?,
        search: String?
    ): Flowable<ResultData<List<JoinedCourse>>> {
        // Both filters are nullable and forwarded unchanged.
        return request().registeredCourses(type, search)
    }

    /**
     * 福利场地场次
     * @param id
     * @param date
     */
    fun querySiteTimes(
        id: String,
        date: String,
        siteName: String?,
        halfName: String?
    ): Flowable<ResultData<List<PlaceTime>>> {
        // The last two arguments cross over: ApiService gets halfName before siteName, while this
        // method declares siteName first.
        return request().querySiteTimes(id, date, halfName, siteName)
    }
/**
     * 福利场地优惠券
     * @param id
     * @param price
     */
    fun querySiteCouponList(id: String,price:Double): Flowable<ResultData<List<Coupon>>> {
        // The stored device position is inserted between id and price, so ApiService sees id, lat,
        // lon, price.
        return request().querySiteCouponList(id, WeparkApplication.lat, WeparkApplication.lon,price)
    }
/**
     * 福利场地
     * @param id
     */
    fun querySiteInfo(id: String): Flowable<ResultData<Place>> {
        // id plus the position from WeparkApplication, read when the call is made.
        return request().querySiteInfo(id, WeparkApplication.lat, WeparkApplication.lon)
    }

    /**
     * 预约场地
     * @param id
     * @param name
     * @param phone
     */
    fun reservationSite(
        id: String,
        name: String,
        phone: String,
        time: String,
        payType: Int,
        coupon: Long?,
        isHalf: Int,
        halfName: String?,
        nextName: String
    ): Flowable<ResultData<PayInfo>> {
        // coupon and halfName are nullable; isHalf is an integer flag and nextName is required.
        // All nine are forwarded in declaration order, and the reply is payment info for the
        // booking.
        return request().reservationSite(id, name, phone, time, payType, coupon, isHalf, halfName, nextName)
    }



    /**
     * @param id
     * @param payType
     */
    fun continuePaymentMySite(id: String,payType: Int): Flowable<ResultData<PayInfo>> {
        // Requests new payment info for an existing booking id with the chosen payType.
        return request().continuePaymentMySite(id,payType)
    }

    /**
     * 查询比赛信息
     * @param id
     * @param lat
     * @param lon
     */
    fun queryCompetitionInfo(
        id: String,
        lat: Double?,
        lon: Double?
    ): Flowable<ResultData<Match>> {
        // Caller-supplied coordinates, both nullable, sit after the id.
        return request().queryCompetitionInfo(id, lat, lon)
    }

    /**
     * 查询比赛信息
     * @param id
     */
    fun queryMyCompetitionInfo(id: String): Flowable<ResultData<Match>> {
        // The same Match type as queryCompetitionInfo, but looked up by id only, with no position.
        return request().queryMyCompetitionInfo(id)
    }

    /**
     * queryAllCity
     */
    fun queryAllCity(): Flowable<ResultData<List<CommonData>>> {
        return request().queryAllCity()
    }

    /**
     * 门店课程列表
     * @param shopId
     * @param lat
     * @param lon
     */
    fun queryCourseList(
        shopId: String,
        lat: Double?,
        lon: Double?,
        type: Int?,
        distanceSort: String?,
        salesSort: String?,
        search: String?
    ): Flowable<ResultData<List<Course>>> {
        // Seven arguments forwarded in order. Only shopId is required; the sort flags are Strings,
        // and each nullable filter may be null.
        return request().queryCourseList(shopId, lat, lon, type, distanceSort, salesSort, search)
    }
/**
     * @param id
     * @param lat
     * @param lon
     */
    fun queryCourseInfo(
        id: String,
        lat: Double?,
        lon: Double?,
        stuId: String? = null
    ): Flowable<ResultData<Course>> {
        // stuId is declared last with a null default but sent second, before the coordinates.
        return request().queryCourseInfo(id, stuId, lat, lon)
    }

    /**
     * 限时福利
     * @param id
     * @param lat
     * @param lon
     */
    fun discountCourseDatas( id: String,
        lat: Double?,
        lon: Double?
    ): Flowable<ResultData<WelfareDetail>> {
        // Coordinates come from the caller here, not from WeparkApplication.
        return request().discountCourseDatas(id, lat, lon)
    }

    /**
     * 课程首页
     * @param stuId
     */
    fun queryStudentData(stuId: String?): Flowable<ResultData<CourseHomeData>> {
        // stuId may be null and is forwarded unchanged.
        return request().queryStudentData(stuId)
    }

    /**
     * 充值中心
     */
    fun voucherCenter(): Flowable<ResultData<List<RechargeItem>>> {
        return request().voucherCenter()
    }

    /**
     * 充值说明
     */
    fun rechargeDescription(): Flowable<ResultData<String>> {
        return request().rechargeDescription()
    }

    /**
     * queryCoursePackageType
     */
    fun queryCoursePackageType(): Flowable<ResultData<List<CommonData>>> {
        return request().queryCoursePackageType()
    }

    /**
     * getCourseAppUserDetails
     */
    fun getCourseAppUserDetails(): Flowable<ResultData<List<CommonData>>> {
        return request().getCourseAppUserDetails()
    }

    /**
     * queryStoreLists
     */
    fun queryStoreLists(
        lat: Double?,
        lon: Double?,
        cityCode: String? = null
    ): Flowable<ResultData<List<CommonData>>> {
        // cityCode defaults to null, so callers that have only a position can leave it out.
        return request().queryStoreLists(lat, lon, cityCode)
    }

    /**
     * 上课记录
     */
    fun recordDetails( stuId: String,courseId: String, time:String?,type: Int?): Flowable<ResultData<ArrayList<CourseRecord>>> {
        // time and type are nullable and forwarded after stuId and courseId in declaration order.
        return request().recordDetails(stuId, courseId, time, type)
    }

    /**
     *
     * @param id
     */
    fun stuGoog(id: String): Flowable<ResultData<ArrayList<Medal>>> {
        // Returns a list of Medal, the same element type as stuMedal below, for the given id.
        return request().stuGoog(id)
    }

    /**
     *
     * @param id
     */
    fun stuMedal(id: String): Flowable<ResultData<ArrayList<Medal>>> {
        // Same argument and element type as stuGoog; only the ApiService method differs.
        return request().stuMedal(id)
    }

    /**
     *
     * @param id
     */
    fun stuComment(id: String): Flowable<ResultData<ArrayList<Evaluation>>> {
        // Returns the Evaluation list for the given id.
        return request().stuComment(id)
    }

    /**
     * 查询学员训练记录
     * @param stuId
     */
    fun afterSourceList(stuId: String,id: Int?,search: String?):
            Flowable<ResultData<ArrayList<Practice>>> {
        // id and search are nullable filters and follow stuId in declaration order.
        return request().afterSourceList(stuId, id, search)
    }

    fun weeksOfCourseDetails(id:String,storeID: String,time:String):
            Flowable<ResultData<WeeksOfCourseDetails>> {
        // Appends the stored position after the three caller arguments, which keep their order.
        return request().weeksOfCourseDetails(id,storeID, time,
            WeparkApplication.lat,
            WeparkApplication.lon
        )
    }

    /**
     * 切换上课学员
     * @param id
     */
    fun switchStu(id: String): Flowable<ResultData<Any>> {
        // Sends only the id; the reply body is untyped.
        return request().switchStu(id)
    }

    /**
     * 学员课程详情
     * @param id
     */
    fun lessonDetails(
        id: String,
        stuId: String
    ): Flowable<ResultData<MyCourseDetail>> {
        // Parameters are declared id, stuId, but ApiService receives stuId first.
        return request().lessonDetails(stuId, id)
    }

    /**
     * 切换默认学员
     * @param stuId
     */
    fun editDefault(stuId: String): Flowable<ResultData<Any>> {
        // Only the student id is sent.
        return request().editDefault(stuId)
    }

    /**
     * 获取验证码
     * @param phone
     */
    fun getCode(phone: String, type: Int): Flowable<ResultData<Any>> {
        // type travels with the phone number and is forwarded unchanged.
        return request().getCode(phone, type)
    }

    /**
     * 注册
     * @param phone
     * @param pwd
     * @param code
     */
    fun register(
        type: Int,
        phone: String,
        pwd: String,
        code: String,
        invitePhone: String?,
        openId: String?,
        lat: Double?,
        lon: Double?
    ): Flowable<ResultData<Any>> {
        // Chooses the endpoint from type: 3 is the password update, 4 the forgotten-password path,
        // 5 the bind path, and any other value, such as 1 or 2, falls back to addAppUser.
        val url = when (type) {
            3 -> "account/base/appUser/updatePassword"
            4 -> "account/base/appUser/forgetPassword"
            5 -> "account/base/appUser/bind"
            else -> "account/base/appUser/addAppUser"
        }
        // All paths share one ApiService method and one argument list with the chosen path as URL,
        // so phone, pwd, code, invitePhone, openId and position are sent for each of them.
        return request().register(url, phone, pwd, code, invitePhone, openId, lat, lon)
    }

    /**
     * 绑定手机号
     * @param phone
     * @param code
     */
    fun bindPhone(
        phone: String,
        code: String,
        invitePhone: String?,
        openId: String,
        lat: Double?,
        lon: Double?
    ): Flowable<ResultData<JsonObject>> {
        // Unlike register, openId is required here, and the reply is a raw JsonObject rather than
        // an untyped body.
        return request().bindPhone(phone, code, invitePhone, openId, lat, lon)
    }

    /**
     * 账号登录
     * @param password
     */
    fun userLogin(password: String, phone: String): Flowable<ResultData<String>> {
        // password comes before phone, both here and in the ApiService call, and the reply is a
        // single String.
        return request().userLogin(password, phone)
    }


    /**
     * 登录
     * @param code
     * @param phone
     */
    fun captchaLogin(code: String, phone: String): Flowable<ResultData<String>> {
        // code comes before phone, the same order as userLogin.
        return request().captchaLogin(code, phone)
    }

    /**
     * 微信登录
     * @param phone
     */
    fun wxLogin(
        openid: String?,
        phone: String?,
        name: String?,
        sex: Int?,
        avatar: String?
    ): Flowable<ResultData<WxLoginBean>> {
        // ApiService receives avatar before sex, while this method declares sex first; every field
        // is nullable.
        return request().wxLogin(openid, phone, name, avatar, sex)
    }

    /**
     * 查询banner图
     */
    fun queryBanner(type: Int = 1): Flowable<ResultData<ArrayList<Banner>>> {
        // type defaults to 1 when the caller passes nothing.
        return request().queryBanner(type)
    }

    fun querySearchCourseList(
        key: String?,
        page: Int,
        gradeId: Int,
        subjectId: String?
    ): Flowable<ResultData<ArrayList<Course>>> {
        // Only page and gradeId are required; key and subjectId may be null.
        return request().querySearchCourseList(key, page, gradeId, subjectId)
    }

    /**
     * 查询单个数据
     */
    fun queryString(url: String, map: HashMap<String, Any>): Flowable<ResultData<String>> {
        // Generic lookup: the caller picks both the endpoint path and the parameter map, and the
        // reply is treated as one String.
        return request().queryString(url, map)
    }

    /**
     * 余额充值
     * @param money
     * @param payType
     */
    fun recharge(
        money: Double,
        payType: Int
    ): Flowable<ResultData<PayInfo>> {
        // money is a Double and is passed with the payment type; the reply is payment info.
        return request().recharge(money, payType)
    }

    /**
     * 添加添加学员
     */
    fun addStudent(
        name: String,
        birthday: String,
        sex: Int,
        avatar: String,
        height: Double,
        weight: Double,
        idCard: String?,
        phone: String?,
        stuId: String?
    ): Flowable<ResultData<Any>> {
        // Chooses the endpoint from stuId: null or "" selects addData, a new student, and any
        // other value, for example "42", selects commitEditStu.
        val url =
            if (stuId.isNullOrEmpty()) "account/api/startCource/addData" else "account/api/startCource/commitEditStu"
        // ApiService receives the fields in a different order from this method's parameters. stuId
        // is sent twice as the last two arguments; on the add path both are null or empty.
        return request().addStudent(
            url,
            birthday,
            avatar,
            height,
            weight,
            sex,
            name,
            phone,
            idCard,
            stuId,
            stuId
        )
    }

    /**
     * 添加参赛人员
     */
    fun addParticipant(
        avatar: String,
        name: String,
        birthday: String,
        sex: Int,
        height: Double,
        weight: Double,
        idCard: String?,
        phone: String?
    ): Flowable<ResultData<Any>> {
        // Reordered for ApiService as avatar, birthday, height, weight, sex, name, phone, idCard.
        // Only idCard and phone are nullable.
        return request().addParticipant(
            avatar,
            birthday,
            height,
            weight,
            sex,
            name,
            phone,
            idCard
        )
    }    /**
     * 编辑参赛人员
     */
    fun editParticipant(
        avatar: String,
        id: String,
        height: Int?,
        weight: Double?,

        phone: String?,
        name: String?,
        idCard: String?,
        sex: Int?,
        birthday: String?, isStudent: Int? = null
    ): Flowable<ResultData<Any>> {
        // Unlike addParticipant, every field except avatar and id is nullable, and height is an
        // Int here. birthday is sent before name and sex, and isStudent defaults to null.
        return request().editParticipant(
            avatar,
            id, height, weight, phone, birthday, name, sex, idCard, isStudent
        )
    }

    /**
     * 删除参赛人员
     */
    fun delParticipant(id: String,isStudent: Int?): Flowable<ResultData<Any>> {
        // isStudent is nullable and goes with the id.
        return request().delParticipant(id,isStudent)
    }

    /**
     * 取消比赛
     * @param id
     */
    fun cancelMyCompetition(id: String):
            Flowable<ResultData<Any>> {
        // Takes only the competition id; the reply is untyped.
        return request().cancelMyCompetition(id)
    }

    /**
     * 比赛支付 课程列表
     * @param id
     */
    fun paymentCompetitionCourseList(id: String)
            : Flowable<ResultData<List<PayCourse>>> {
        // Returns the PayCourse list tied to the competition id.
        return request().paymentCompetitionCourseList(id)
    }

    /**
     * 查询学员列表
     */
    fun listOfStu(type: Int = 1, isPre: Int? = null): Flowable<ResultData<List<Student>>> {
        // Chooses the endpoint from type: 2 or 3 selects the participant list, and 1, the default,
        // or any other value selects the student list.
        val url = when (type) {
            2, 3 -> "competition/api/participant/queryParticipantList"
            else -> "account/api/startCource/listOfStu"
        }
        // isPre defaults to null and is sent on both paths.
        return request().listOfStu(url, isPre)
    }

    /**
     * 科目币,积分明细
     */
    fun voucherDetail(date: String,
                      typeId: Int?,
                      page: Int, type: Int)
            : Flowable<ResultData<List<CoinRecord>>> {
        // Chooses the endpoint from type: only 1 selects voucherDetail; 2 or any other value
        // selects integralDetails.
        val url = if (type == 1) "account/api/useBenefit/voucherDetail"
        else "account/api/useBenefit/integralDetails"
        // typeId is declared second but sent last, after page and PAGE_SIZE.
        return request().voucherDetail(url,date, page, PAGE_SIZE,typeId)
    }

    /**
     * VIP余额明细
     */
    fun userBilling(date: String,
                      type: Int?)
            : Flowable<ResultData<List<CoinRecord>>> {
        // type may be null, and no page is sent.
        return request().userBilling(date,type)
    }

    /**
     * 查询优惠券信息
     */
    fun queryCouponPackage(state: Int?, type: Int?)
            : Flowable<ResultData<List<Coupon>>> {
        // ApiService receives type before state, while this method declares state first.
        return request().queryCouponPackage(type, state)
    }

    /**
     * 积分商城
     */
    fun integralMallList( type: Int?, page: Int,
                         sort: Int?,
                         search: String?,
    shopId: String?)
            : Flowable<ResultData<List<Goods>>> {
        // Order for ApiService: type, sort, page, PAGE_SIZE, the stored lat and lon, search,
        // shopId. Only page is required from the caller.
        return request().integralMallList(
            type,
            sort,
            page,
            PAGE_SIZE,
            WeparkApplication.lat,
            WeparkApplication.lon,
            search,
            shopId
        )
    }

    /**
     * 支持门店
     */
    fun exchangeStoreIds(type: Int, id:String)
            : Flowable<ResultData<List<Shop>>> {
        // type and id are forwarded unchanged.
        return request().exchangeStoreIds(type, id)
    }

    /**
     * 积分商城兑换列表
     */
    fun exchangeRecords(type: Int?, state:Int?)
            : Flowable<ResultData<List<ExchangeRecord>>> {
        // Both filters are nullable, and no page is sent.
        return request().exchangeRecords(type, state)
    }

    /**
     * 商品兑换详情
     */
    fun redemptionDetails(id: String)
            : Flowable<ResultData<ExchangeDetail>> {
        // Looks up a single exchange record by id.
        return request().redemptionDetails(id)
    }

    /**
     * 商品详情
     */
    fun goodsDetails(type: Int, id: String)
            : Flowable<ResultData<GoodsDetail>> {
        // type 0 selects goodsDetailsOne and any other value selects goodsDetails. type is also
        // sent as an argument on both paths.
        val url = if (type == 0) "account/api/useBenefit/goodsDetailsOne"
        else "account/api/useBenefit/goodsDetails"
        return request().goodsDetails(url, type, id)
    }

    /**
     * 账号注销
     */
    fun cancellation()
            : Flowable<ResultData<Any>> {
        // Takes no arguments, so the account it acts on is not named in this call.
        return request().cancellation()
    }

    /**
     * 产品兑换
     * @param  goodsId
     * @param  goodsType
     * @param  exchangeType
     * @param  num
     * @param  payType
     * @param  students
     * @param  storeId
     */
    fun productRedemptionOperation(
        goodsId: String, goodsType: Int, exchangeType: Int,
        num: Int, payType: Int?, students: String?, storeId: String?
    )
            : Flowable<ResultData<PayInfo>> {
        // ApiService receives goodsType and exchangeType before goodsId. payType, students and
        // storeId are nullable and keep their order at the end.
        return request().productRedemptionOperation(goodsType, exchangeType, goodsId, num, payType, students, storeId)
    }

    /**
     * 门店福利
     * @param id
     */
    fun queryStoreFreeBenefit(id: String): Flowable<ResultData<JsonObject>> {
        // The reply is an untyped JsonObject.
        return request().queryStoreFreeBenefit(id)
    }

    /**
     * 限时福利
     * @param type
     */
    fun weekLimitedBenefit(type: Int): Flowable<ResultData<ArrayList<Welfare>>> {
        // type plus the stored position from WeparkApplication.
        return request().weekLimitedBenefit(type, WeparkApplication.lat, WeparkApplication.lon)
    }

    /**
     * 课程包可用优惠券
     * @param coursePackageId
     * @param price
     */
    fun queryAvailableCouponList(
        coursePackageId: String,
        price: Double, lat: Double?, lon: Double?
    ): Flowable<ResultData<ArrayList<Coupon>>> {
        // Coordinates come from the caller and may be null; the package id and price are required.
        return request().queryAvailableCouponList(coursePackageId, price, lat, lon)
    }

    /**
     * 查询订单详情
     * @param id
     */
    fun queryApplyDetail(id: Int): Flowable<ResultData<Order>> {
        // The order id is an Int here.
        return request().queryApplyDetail(id)
    }

    fun queryIsBindAlipay(): Flowable<ResultData<Boolean>> {
        // The reply carries a plain Boolean.
        return request().queryIsBindAlipay()
    }

    /**
     * 查询课程是否可退款
     * @param id
     */
    fun queryCanRefund(id: Int): Flowable<ResultData<JsonObject>> {
        // The reply is an untyped JsonObject.
        return request().queryCanRefund(id)
    }

    /**
     * 申请退款
     * @param id
     * @param refundClassHours
     * @param refundMark
     * @param refundMoney
     */
    fun optApplyRefund(
        id: Int, refundClassHours: Int, refundMark: String,
        refundMoney: Double
    ): Flowable<ResultData<JsonObject>> {
        // All four values are required and forwarded in declaration order.
        return request().optApplyRefund(id, refundClassHours, refundMark, refundMoney)
    }

    /**
     * @param id
     */
    fun optCancelApply(id: Int): Flowable<ResultData<JsonObject>> {
        // Takes the same Int id as optApplyRefund.
        return request().optCancelApply(id)
    }

    /**
     * 添加题目
     * @param question
     * @param describe
     * @param img
     * @param gold
     */
    fun optAddQuestion(
        question: String, describe: String,
        img: String, gold: Int
    ): Flowable<ResultData<RewardQuestion>> {
        // All four fields are required; gold is an Int.
        return request().optAddQuestion(question, describe, img, gold)
    }

    /**
     * 查询题目列表
     * @param page
     */
    fun queryQuestionSquareList(page: Int, key: String? = null): Flowable<ResultData<ArrayList<RewardQuestion>>> {
        // key defaults to null; only the page index is sent, with no page size.
        return request().queryQuestionSquareList(page, key)
    }


    /**
     * 查询问题的答案
     * @param page
     */
    fun queryQuestionAnswerList(
        page: Int,
        id: Int
    ): Flowable<ResultData<ArrayList<RewardAnswer>>> {
        // page comes before the question id.
        return request().queryQuestionAnswerList(page, id)
    }

    /**
     * 报名课程
     * @param id
     */
    fun registeredData(id: String,orderId: String): Flowable<ResultData<JoinedCourse>> {
        // The stored position is sent first, ahead of id and orderId.
        return request().registeredData(WeparkApplication.lat, WeparkApplication.lon, id, orderId)
    }

    /**
     * 探索门店列表
     */
    fun indexOfEx(): Flowable<ResultData<List<Shop>>> {
        // No caller arguments; only the stored position is sent.
        return request().indexOfEx(WeparkApplication.lat, WeparkApplication.lon)
    }

    /**
     * 游戏列表
     * @param storeID
     */
    fun queryGameList(
        storeID: String,
        siteId: Int
    ): Flowable<ResultData<List<GameBean>>> {
        // ApiService receives siteId before storeID, the reverse of this method's parameter order.
        return request().queryGameList(siteId, storeID)
    }


    /**
     * 游戏记录
     * @param userId
     */
    fun gameRecord(
        userId: String,
        page: Int
    ): Flowable<ResultData<List<GameRecordBean>>> {
        // The path is the Apis.gameRecord constant rather than a literal chosen here.
        return request().gameRecord(Apis.gameRecord, userId, page)
    }

    /**
     * 支付
     * @param configId
     * @param gameId
     * @param spaceId
     * @param sutuId
     * @param type
     */
    fun payGame(
        configId: Int,
        gameId: Int,
        spaceId: Int,
        sutuId: Int, type: Int, gameType: Int
    ): Flowable<ResultData<PayInfo>> {
        // All six Int arguments are forwarded in declaration order.
        return request().payGame(configId, gameId, spaceId, sutuId, type, gameType)
    }

    /**
     * 探索列表
     */
    fun storeList(
        cityCode: String?,
        distanceSort: Int?,
        search: String?
    ): Flowable<ResultData<List<ShopListBean>>> {
        // The stored position comes first, then the three nullable filters in declaration order.
        return request().storeList(WeparkApplication.lat, WeparkApplication.lon, cityCode, distanceSort, search)
    }

    /**
     * 温馨提醒
     */
    fun noticeList(): Flowable<ResultData<List<Notice>>> {
        // No arguments; returns the notice list.
        return request().noticeList()
    }

    /**
     * 异常反馈
     */
    fun exceptionList(): Flowable<ResultData<List<Notice>>> {
        // Returns the same Notice type as noticeList.
        return request().exceptionList()
    }


    /**
     * 温馨提醒,异常反馈详情
     */
    fun noticeDetail(id: String, type: Int): Flowable<ResultData<Notice>> {
        // type 1 selects noticeDetail, and 2 or any other value selects exceptionDetail.
        val url = if (type == 1) "account/base/exploreWP/noticeDetail"
        else "account/base/exploreWP/exceptionDetail"
        // id is sent twice, so whichever of the two id parameters ApiService declares, both carry
        // the same value.
        return request().noticeDetail(url, id, id)
    }
    /**
     * 客服热线
     */
    fun customerList(): Flowable<ResultData<List<String>>> {
        // The reply is a list of plain Strings.
        return request().customerList()
    }

    /**
     * 门店详情
     */
    fun storeDetail( id: String): Flowable<ResultData<ShopDetail>> {
        // Looks up one store by id.
        return request().storeDetail( id)
    }
    /**
     * 评价
     */
    fun saveEvaluation( id: String,
                         img: String?,
                         content: String?,
                         score: Double)
            : Flowable<ResultData<Any>> {
        // ApiService receives content before img; both are nullable, but score is required.
        return request().saveEvaluation(id, content, img, score)
    }

    fun weeksOfGetHours(): Flowable<ResultData<Int>> {
        // The reply carries a plain Int.
        return request().weeksOfGetHours()
    }

    /**
     * 限时补时
     */
    fun weeksOfAddHours(id: Long): Flowable<ResultData<Any>> {
        // The id is a Long here.
        return request().weeksOfAddHours(id)
    }

    fun updateInfo(name: String?,gender:Int?,birthday:String?): Flowable<ResultData<Any>> {
        // ApiService receives the fields in reverse order: birthday, gender, name. Each may be
        // null.
        return request().updateInfo(birthday,gender,name)
    }

    /**
     * 游戏列表
     */
    fun getGameList(url:String): Flowable<ResponseBody> {
        // Unlike the other methods, this returns the raw ResponseBody for a caller-chosen URL,
        // with no ResultData envelope, so the caller must read and parse it.
        return request().getGameList(url)
    }

    fun getHomeModule(id: String):Flowable<ResultData<Banner>> {
        // Looks up one Banner by id.
        return request().getHomeModule(id)
    }
    fun getCompletedWorldCupTips():Flowable<ResultData<Int>>{
        // The reply carries a plain Int.
        return request().getCompletedWorldCupTips()
    }
    fun getWorldCupList(id:String,lat:Double?,lon:Double?,sort:Int?,gender:Int?,storeId:Int?,search:String?):Flowable<ResultData<List<WorldCupBean>>>{
        // ApiService receives gender before sort, while this method declares sort first;
        // everything after id is nullable.
        return request().getWorldCupList(id,lat,lon,gender,sort,storeId,search) }

    fun getWorldCupListCoach(storeId:Int?,search:String?):Flowable<ResultData<List<WorldCupBean>>>{
        // Uses the stored position, unlike getWorldCupList, which takes coordinates from the
        // caller.
        return request().getWorldCupListCoach(WeparkApplication.lat,WeparkApplication.lon,storeId,search) }

    fun getWorldCupStore(): Flowable<ResultData<List<CommonData>>>{
        // No arguments; returns a CommonData list.
        return request().getWorldCupStore() }
    fun getWorldCupInfo(id:String): Flowable<ResultData<WorldCupBean>> {
        // Appends the stored position after the id.
        return request().getWorldCupInfo(id, WeparkApplication.lat, WeparkApplication.lon) }
    fun paymentWorldCup(id:String,ids:String,type:Int): Flowable<ResultData<PayInfo>> {
        // id, ids and type are forwarded in order; the reply is payment info.
        return request().paymentWorldCup(id,ids,type) }
    fun getEntrantRank(id:String,isStudent:Int): Flowable<ResultData<Rank>> {
        // isStudent is a required Int here, unlike delParticipant's nullable one.
        return request().getEntrantRank(id,isStudent) }
    fun getMyWorldCupList(id:String,isStudent:Int,state:Int,page:Int): Flowable<ResultData<List<WorldCupBean>>> {
        // id, isStudent, state and page are forwarded in order, with no page size.
        return request().getMyWorldCupList(id,isStudent,state,page) }
    fun getWorldCupMatchRecord(id:String,isStudent:Int,page:Int): Flowable<ResultData<WorldCupRecord>> {
        // Returns one WorldCupRecord per page index, not a list.
        return request().getWorldCupMatchRecord(id,isStudent,page) }
    fun getWorldCupRank(id:String,isStudent:Int,radius:Int,time:String?,year:Int?,gameId:String?): Flowable<ResultData<List<WorldRank>>> {
        // radius is required; time, year and gameId may be null.
        return request().getWorldCupRank(id,isStudent,radius,time,year,gameId) }

    fun getWorldCupListFromRank(id:String,isStudent:Int,page:Int,name:String?): Flowable<ResultData<List<WorldCupBean>>> {
        // name is a nullable filter sent after page.
        return request().getWorldCupListFromRank(id,isStudent,page,name) }
    fun getWorldCupCodeListId(id:String): Flowable<ResultData<List<DoingWorldCupBean>>> {
        // Takes only the id and returns a DoingWorldCupBean list.
        return request().getWorldCupCodeListId(id) }
    fun endWorldCup(red:Int,blue:Int,ids:String): Flowable<ResultData<Any>> {
        // ApiService receives blue before red, the reverse of this method's parameters.
        return request().endWorldCup(blue,red,ids) }
    fun getParticipant(): Flowable<ResultData<List<Student>>> {
        // No arguments; returns a Student list.
        return request().getParticipant() }
    fun getMyWorldCupInfo(id:String): Flowable<ResultData<WorldCupBean>> {
        // Appends the stored position after the id.
        return request().getMyWorldCupInfo(id,WeparkApplication.lat,WeparkApplication.lon) }
    fun cancelMyWorldCup(id:String): Flowable<ResultData<Any>> {
        // Sends only the id; the reply is untyped.
        return request().cancelMyWorldCup(id) }
    fun getWorldCupPeople(id:String,code:String): Flowable<ResultData<CodeResultUser>> {
        // ApiService receives code before id, the reverse of this method's parameters.
        return request().getWorldCupPeople(code,id) }
    fun getDeviceInformation(code:String): Flowable<ResultData<DeviceBean>> {
        // Looks up one DeviceBean by code.
        return request().getDeviceInformation(code) }
    fun startWorldCup(code:String,people:String,id:String): Flowable<ResultData<String>> {
        // code, people and id are forwarded in order; the reply is a String.
        return request().startWorldCup(code,people,id) }
    fun getHuiminAgreementAndList(id:String,page:Int): Flowable<ResultData<CardHomeBean>> {
        // id and page are forwarded in order.
        return request().getHuiminAgreementAndList(id,page) }
    fun myHuiminCardList(page:Int): Flowable<ResultData<List<MyCardBean>>> {
        // Only the page index is sent.
        return request().myHuiminCardList(page) }
    fun refund(id:String): Flowable<ResultData<Any>> {
        // Sends only the id; the reply is untyped.
        return request().refund(id) }
    fun getHuiminCardDetail(id:String,shopId:String): Flowable<ResultData<CardDetail>> {
        // ApiService receives shopId before id, the reverse of this method's parameters.
        return request().getHuiminCardDetail(shopId,id) }
    fun getStudentListByCarId(id:String): Flowable<ResultData<List<Student>>> {
        // Takes the id and returns a Student list.
        return request().getStudentListByCarId(id) }
    fun getQrCodeByStudentId(cardId:String,stuId:String): Flowable<ResultData<Card>> {
        // cardId and stuId are forwarded in order.
        return request().getQrCodeByStudentId(cardId,stuId) }
    fun myHuiminCardDetail(id:String): Flowable<ResultData<MyCardDetail>> {
        // Takes the id and returns a MyCardDetail.
        return request().myHuiminCardDetail(id) }
    fun getContentForStudent(): Flowable<ResultData<CardDescriptionBean>> {
        // No arguments; returns a CardDescriptionBean.
        return request().getContentForStudent() }
    fun payHuiminCard(id:String,stuIds:String,payType:Int): Flowable<ResultData<PayInfo>> {
        // ApiService receives payType first, then id and stuIds.
        return request().payHuiminCard(payType,id,stuIds) }
    fun vipPayment(): Flowable<ResultData<VipPageBean>>{
        // No arguments; returns the VipPageBean.
        return request().vipPayment()
    }
}
