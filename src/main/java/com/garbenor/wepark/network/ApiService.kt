/*
 * Declares the app's server calls as a Retrofit interface. Each method either names a path
 * constant from Apis or takes the whole address through @Url, and posts its arguments as form
 * fields. Calling a method only builds a request, which runs when the returned Flowable is
 * subscribed. The reply is parsed into ResultData around the typed payload, except for
 * getGameList, which returns the raw ResponseBody. Retrofit skips any @Field whose value is null,
 * so nullable parameters mark fields callers may leave out. Methods with no fields omit
 * @FormUrlEncoded, because Retrofit rejects a form-encoded method that has no @Field.
 */
package com.garbenor.wepark.network

import cn.sinata.xldutils.data.ResultData

import com.google.gson.JsonObject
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

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/** Retrofit endpoints behind HttpManager, one method per HttpManager wrapper. */
interface ApiService {
    /**
     * Non-string fields go out as text. With no string converter installed, Retrofit uses
     * toString, so a type of 3 is sent as type=3.
     */
    @FormUrlEncoded
    @POST(Apis.H5_URL)
    fun getH5(@Field("type") type: Int): Flowable<ResultData<String>>

    @POST(Apis.queryBasisSet)
    fun queryBasisSet(): Flowable<ResultData<ArrayList<CommonData>>>

    /**
     * A null code is left out of the body entirely, not sent as an empty value. The server then
     * gets a request with no code field at all.
     */
    @FormUrlEncoded
    @POST(Apis.queryProvinceAndCity)
    fun queryProvinceAndCity(@Field("code") code: String?): Flowable<ResultData<ArrayList<CommonData>>>

    /**
     * Both codes are non-null, so a caller needs a province code and a city code in hand before it
     * can call this.
     */
    @FormUrlEncoded
    @POST(Apis.queryStoreByCityCode)
    fun queryStoreByCityCode(
        @Field("code") code: String,
        @Field("provinceCode") provinceCode: String
    ): Flowable<ResultData<ArrayList<CommonData>>>

    @POST(Apis.queryVersionByType)
    fun queryVersionByType(): Flowable<ResultData<JsonObject>>

    /**
     * The payload stays a raw JsonObject, so the caller reads the keys itself. A change in the
     * reply's shape shows up there, not during parsing.
     */
    @FormUrlEncoded
    @POST(Apis.querySystemSetByType)
    fun querySystemSetByType(@Field("type") type: Int): Flowable<ResultData<JsonObject>>

    /**
     * Location is optional. When lat and lon are both null, both fields are skipped and the
     * request goes out with an empty form body.
     */
    @FormUrlEncoded
    @POST(Apis.queryJoinPlayPai)
    fun queryJoinPlayPai(@Field("lat") lat: Double?, @Field("lon") lon: Double?): Flowable<ResultData<HomeData>>

    /**
     * Both Ints are required. The reply is parsed as PayInfo rather than a plain status.
     */
    @FormUrlEncoded
    @POST(Apis.addVipPayment)
    fun addVipPayment(@Field("payType") payType: Int, @Field("id") id: Int): Flowable<ResultData<PayInfo>>

    /**
     * Price is a Double turned into text, so a price of 20 is sent as price=20.0. orderId is the
     * only optional field and is dropped when null.
     */
    @FormUrlEncoded
    @POST(Apis.paymentCourse)
    fun paymentCourse(
        @Field("payType") payType: Int,
        @Field("id") id: String,
        @Field("courseId") courseId: String,
        @Field("price") price: Double,
        @Field("students") students: String,
        @Field("coupon") coupon: Long,
        @Field("orderId") orderId: String?
    ): Flowable<ResultData<PayInfo>>

    /**
     * useCoupon and coupon are always sent, even when no coupon applies. playPaiCoin is the only
     * field dropped when null.
     */
    @FormUrlEncoded
    @POST(Apis.payment)
    fun payment(
        @Field("payType") payType: Int,
        @Field("id") id: String,
        @Field("courseId") courseId: String,
        @Field("courseCount") courseCount: Int,
        @Field("students") students: String,
        @Field("useCoupon") useCoupon: Int,
        @Field("coupon") coupon: Long,
        @Field("cash") cash: Double,
        @Field("playPaiCoin") playPaiCoin: Int?
    ): Flowable<ResultData<PayInfo>>

    /**
     * Posts to the same path as paymentCourse but takes its fields from a map, so the caller
     * decides which keys to send. Each entry becomes one field named by its key, with the value
     * turned into text.
     */
    @FormUrlEncoded
    @POST(Apis.paymentCourse)
    fun paymentCourse2(@FieldMap map: HashMap<String, Any>): Flowable<ResultData<PayInfo>>

    /**
     * coursePaymentId is optional. payType, id and ids are always present.
     */
    @FormUrlEncoded
    @POST(Apis.paymentCompetition)
    fun paymentCompetition(
        @Field("payType") payType: Int,
        @Field("id") id: String,
        @Field("ids") ids: String,
        @Field("coursePaymentId") coursePaymentId: String?
    ): Flowable<ResultData<PayInfo>>

    /**
     * Takes the same shopId argument and returns the same Banner list type as queryIndexSet below,
     * but posts to a different path.
     */
    @FormUrlEncoded
    @POST(Apis.queryStoreConfig)
    fun queryStoreConfig(@Field("shopId") shopId: String): Flowable<ResultData<List<Banner>>>

    @FormUrlEncoded
    @POST(Apis.queryIndexSet)
    fun queryIndexSet(@Field("shopId") shopId: String): Flowable<ResultData<List<Banner>>>

    @FormUrlEncoded
    @POST(Apis.queryPhysical)
    fun queryPhysical(@Field("id") id: String): Flowable<ResultData<Report>>

    /**
     * The payload type is Any. Callers only inspect the ResultData status wrapper, and there is no
     * typed body to read.
     */
    @FormUrlEncoded
    @POST(Apis.reverse)
    fun reverse(
        @Field("time") time: String,
        @Field("stuId") stuId: String,
        @Field("courseId") courseId: String
    ): Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST(Apis.cancelCourse)
    fun cancelCourse(@Field("id") id: String): Flowable<ResultData<Any>>

    /**
     * type and page are always sent. timeType and search drop out when null, so a query with no
     * filters still pages.
     */
    @FormUrlEncoded
    @POST(Apis.stuAppointList)
    fun stuAppointList(
        @Field("id") id: String,
        @Field("type") type: Int,
        @Field("timeType") timeType: Int?,
        @Field("search") search: String?,
        @Field("page") page: Int
    ): Flowable<ResultData<List<ReserveRecord>>>

    @FormUrlEncoded
    @POST(Apis.indexOfAppUser)
    fun indexOfAppUser(@Field("lat") lat: Double?, @Field("lon") lon: Double?): Flowable<ResultData<WelfareHomeData>>

    /**
     * isCourse is an Int and is sent as its number. lat and lon are optional, while id is
     * required.
     */
    @FormUrlEncoded
    @POST(Apis.goodsOfCourseStore)
    fun goodsOfCourseStore(
        @Field("isCourse") isCourse: Int,
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<DefaultData>>

    @POST(Apis.userDetails)
    fun userDetails(): Flowable<ResultData<UserInfo>>

    /**
     * Only the userImage string is posted. No file bytes pass through this call, since the method
     * has no multipart part.
     */
    @FormUrlEncoded
    @POST(Apis.uploadImage)
    fun uploadImage(@Field("userImage") userImage: String): Flowable<ResultData<Any>>

    /**
     * type is an Int here, while queryBenefitsVideosList below takes its type as a String. Callers
     * pass whatever each signature expects.
     */
    @FormUrlEncoded
    @POST(Apis.queryClassificationBenefitsVideosList)
    fun queryClassificationBenefitsVideosList(
        @Field("type") type: Int,
        @Field("search") search: String?
    ): Flowable<ResultData<List<VideoTypeBean>>>

    /**
     * page and pageSize are required and sent on every call. A null search is simply omitted.
     */
    @FormUrlEncoded
    @POST(Apis.queryBenefitsVideosList)
    fun queryBenefitsVideosList(
        @Field("type") type: String,
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int,
        @Field("search") search: String?
    ): Flowable<ResultData<List<VideoBean>>>

    @FormUrlEncoded
    @POST(Apis.queryBenefitsVideosInfo)
    fun queryBenefitsVideosInfo(@Field("id") id: String): Flowable<ResultData<VideoBean>>

    @FormUrlEncoded
    @POST(Apis.afterSourceDetail)
    fun afterSourceDetail(
        @Field("id") id: String,
        @Field("scId") scId: String,
        @Field("courseId") courseId: String
    ): Flowable<ResultData<Practice>>

    @FormUrlEncoded
    @POST(Apis.receiveAward)
    fun receiveAward(@Field("id") id: String): Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST(Apis.updateVideoStatus)
    fun updateVideoStatus(
        @Field("id") id: String,
        @Field("courseId") courseId: String,
        @Field("scId") scId: String
    ): Flowable<ResultData<Any>>

    /**
     * Only page and pageSize are required. Each of the eight nullable filters is left out when
     * null, so passing null for all of them asks for an unfiltered page.
     */
    @FormUrlEncoded
    @POST(Apis.querySiteList)
    fun querySiteList(
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("cityCode") cityCode: String?,
        @Field("startTime") startTime: String?,
        @Field("endTime") endTime: String?,
        @Field("siteType") siteType: Int?,
        @Field("shopId") shopId: String?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<Place>>>

    /**
     * state is optional. Without it, the request carries only the two paging fields.
     */
    @FormUrlEncoded
    @POST(Apis.queryMySite)
    fun queryMySite(
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int,
        @Field("state") state: Int?
    ): Flowable<ResultData<List<Place>>>

    @FormUrlEncoded
    @POST(Apis.cancelMySite)
    fun cancelMySite(@Field("id") id: String): Flowable<ResultData<Any>>

    /**
     * Has no paging fields, so the whole list comes back in one reply. It is narrowed only by
     * whichever of the four filters are non-null.
     */
    @FormUrlEncoded
    @POST(Apis.queryCompetitionList)
    fun queryCompetitionList(
        @Field("cityCode") cityCode: String?,
        @Field("registerCondition") registerCondition: Int?,
        @Field("heat") heat: String?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<Match>>>

    @FormUrlEncoded
    @POST(Apis.queryMyCompetitionList)
    fun queryMyCompetitionList(
        @Field("type") type: Int,
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int
    ): Flowable<ResultData<List<Match>>>

    @POST(Apis.querySiteType)
    fun querySiteType(): Flowable<ResultData<List<CommonData>>>

    /**
     * id is a nullable Int. When it is null the form body is empty and the server receives no id.
     */
    @FormUrlEncoded
    @POST(Apis.paymentCourseCouponList)
    fun paymentCourseCouponList(@Field("id") id: Int?): Flowable<ResultData<List<Coupon>>>

    /**
     * Unlike the other coupon queries, which return lists, this one returns a single
     * VipResultBean.
     */
    @FormUrlEncoded
    @POST(Apis.queryCouponList)
    fun queryCouponList(@Field("vipId") vipId: Int): Flowable<ResultData<VipResultBean>>

    @FormUrlEncoded
    @POST(Apis.queryMySiteById)
    fun queryMySiteById(@Field("id") id: String): Flowable<ResultData<MySite>>

    @FormUrlEncoded
    @POST(Apis.payCourseInfo)
    fun payCourseInfo(@Field("id") id: Int): Flowable<ResultData<PayCoursInfo>>

    /**
     * Mixes a map with a list field. Each map entry becomes one field, and each element of time
     * becomes its own time pair, so a list of a and b is sent as time=a&time=b. An empty list adds
     * no time field at all.
     */
    @FormUrlEncoded
    @POST(Apis.payCourse)
    fun payCourse(@FieldMap map: HashMap<String, Any>, @Field("time") time: List<String>): Flowable<ResultData<Any>>

    @POST(Apis.getMyCourseList)
    fun getMyCourseList(): Flowable<ResultData<List<MyCourseList>>>

    @POST(Apis.queryArrangeCourseList)
    fun queryArrangeCourseList(): Flowable<ResultData<List<CommonData>>>

    /**
     * Both filters are nullable. With both null the form body is empty.
     */
    @FormUrlEncoded
    @POST(Apis.registeredCourses)
    fun registeredCourses(
        @Field("type") type: Int?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<JoinedCourse>>>

    /**
     * id and date are required. halfName and siteName are sent only when non-null.
     */
    @FormUrlEncoded
    @POST(Apis.querySiteTimes)
    fun querySiteTimes(
        @Field("id") id: String,
        @Field("date") date: String,
        @Field("halfName") halfName: String?,
        @Field("siteName") siteName: String?
    ): Flowable<ResultData<List<PlaceTime>>>

    /**
     * price is required and sent as its Double text. Only the location may be left out.
     */
    @FormUrlEncoded
    @POST(Apis.querySiteCouponList)
    fun querySiteCouponList(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("price") price: Double
    ): Flowable<ResultData<List<Coupon>>>

    @FormUrlEncoded
    @POST(Apis.querySiteInfo)
    fun querySiteInfo(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<Place>>

    /**
     * coupon and halfName may be null and are then omitted. isHalf, nextName and the other fields
     * are always sent.
     */
    @FormUrlEncoded
    @POST(Apis.reservationSite)
    fun reservationSite(
        @Field("id") id: String,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("time") time: String,
        @Field("payType") payType: Int,
        @Field("coupon") coupon: Long?,
        @Field("isHalf") isHalf: Int,
        @Field("halfName") halfName: String?,
        @Field("nextName") nextName: String
    ): Flowable<ResultData<PayInfo>>

    /**
     * Takes only id and payType, with no price or coupon fields, and returns PayInfo.
     */
    @FormUrlEncoded
    @POST(Apis.continuePaymentMySite)
    fun continuePaymentMySite(@Field("id") id: String, @Field("payType") payType: Int): Flowable<ResultData<PayInfo>>

    /**
     * Shares its argument shape with querySiteInfo: a required id plus an optional location.
     */
    @FormUrlEncoded
    @POST(Apis.queryCompetitionInfo)
    fun queryCompetitionInfo(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<Match>>

    @FormUrlEncoded
    @POST(Apis.queryMyCompetitionInfo)
    fun queryMyCompetitionInfo(@Field("id") id: String): Flowable<ResultData<Match>>

    @POST(Apis.queryAllCity)
    fun queryAllCity(): Flowable<ResultData<List<CommonData>>>

    /**
     * shopId is required, and the six other filters are optional. The two sort fields are Strings
     * here, unlike the Int distanceSort taken by storeList.
     */
    @FormUrlEncoded
    @POST(Apis.queryCourseList)
    fun queryCourseList(
        @Field("shopId") shopId: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("type") type: Int?,
        @Field("distanceSort") distanceSort: String?,
        @Field("salesSort") salesSort: String?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<Course>>>

    /**
     * stuId is nullable along with the location, so a call without a student sends only id.
     */
    @FormUrlEncoded
    @POST(Apis.queryCourseInfo)
    fun queryCourseInfo(
        @Field("id") id: String,
        @Field("stuId") stuId: String?,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<Course>>

    @FormUrlEncoded
    @POST(Apis.discountCourseDatas)
    fun discountCourseDatas(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<WelfareDetail>>

    /**
     * A null stuId produces an empty form body.
     */
    @FormUrlEncoded
    @POST(Apis.queryStudentData)
    fun queryStudentData(@Field("stuId") stuId: String?): Flowable<ResultData<CourseHomeData>>

    @POST(Apis.voucherCenter)
    fun voucherCenter(): Flowable<ResultData<List<RechargeItem>>>

    @POST(Apis.rechargeDescription)
    fun rechargeDescription(): Flowable<ResultData<String>>

    @POST(Apis.queryCoursePackageType)
    fun queryCoursePackageType(): Flowable<ResultData<List<CommonData>>>

    @POST(Apis.getCourseAppUserDetails)
    fun getCourseAppUserDetails(): Flowable<ResultData<List<CommonData>>>

    /**
     * All three fields are nullable. When every one is null, the request carries no fields.
     */
    @FormUrlEncoded
    @POST(Apis.queryStoreLists)
    fun queryStoreLists(
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("cityCode") cityCode: String?
    ): Flowable<ResultData<List<CommonData>>>

    /**
     * time and type are optional filters. The list comes back as an ArrayList rather than a List.
     */
    @FormUrlEncoded
    @POST(Apis.recordDetails)
    fun recordDetails(
        @Field("stuId") stuId: String,
        @Field("courseId") courseId: String,
        @Field("time") time: String?,
        @Field("type") type: Int?
    ): Flowable<ResultData<ArrayList<CourseRecord>>>

    /**
     * Takes the same id argument and Medal list type as stuMedal below, but posts to a different
     * path.
     */
    @FormUrlEncoded
    @POST(Apis.stuGoog)
    fun stuGoog(@Field("id") id: String): Flowable<ResultData<ArrayList<Medal>>>

    @FormUrlEncoded
    @POST(Apis.stuMedal)
    fun stuMedal(@Field("id") id: String): Flowable<ResultData<ArrayList<Medal>>>

    @FormUrlEncoded
    @POST(Apis.stuComment)
    fun stuComment(@Field("id") id: String): Flowable<ResultData<ArrayList<Evaluation>>>

    /**
     * stuId is required, while id is a nullable Int that drops out when null, as does search.
     */
    @FormUrlEncoded
    @POST(Apis.afterSourceList)
    fun afterSourceList(
        @Field("stuId") stuId: String,
        @Field("id") id: Int?,
        @Field("search") search: String?
    ): Flowable<ResultData<ArrayList<Practice>>>

    /**
     * The field names are sent exactly as written, so the server receives storeID with its capital
     * D.
     */
    @FormUrlEncoded
    @POST(Apis.weeksOfCourseDetails)
    fun weeksOfCourseDetails(
        @Field("id") id: String,
        @Field("storeID") storeID: String,
        @Field("time") time: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<WeeksOfCourseDetails>>

    @FormUrlEncoded
    @POST(Apis.switchStu)
    fun switchStu(@Field("id") id: String): Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST(Apis.lessonDetails)
    fun lessonDetails(@Field("stuId") stuId: String, @Field("id") id: String): Flowable<ResultData<MyCourseDetail>>

    @FormUrlEncoded
    @POST(Apis.editDefault)
    fun editDefault(@Field("stuId") stuId: String): Flowable<ResultData<Any>>

    /**
     * Returns only the status wrapper. Whether the request succeeded is read from ResultData, not
     * from a payload.
     */
    @FormUrlEncoded
    @POST(Apis.getCode)
    fun getCode(@Field("phone") phone: String, @Field("type") type: Int): Flowable<ResultData<Any>>

    /**
     * The path comes from url, which Retrofit resolves against the base URL, so the same field set
     * can be posted to different endpoints. invitePhone, openId and the location are optional.
     */
    @FormUrlEncoded
    @POST
    fun register(
        @Url url: String,
        @Field("phone") phone: String,
        @Field("pwd") pwd: String,
        @Field("code") code: String,
        @Field("invitePhone") invitePhone: String?,
        @Field("openId") openId: String?,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<Any>>

    /**
     * Posts to Apis.bindWx despite the method name. Unlike register, openId is required here, and
     * the reply is a raw JsonObject.
     */
    @FormUrlEncoded
    @POST(Apis.bindWx)
    fun bindPhone(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("invitePhone") invitePhone: String?,
        @Field("openId") openId: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<JsonObject>>

    /**
     * password comes before phone. Both are Strings, so swapping positional arguments still
     * compiles and would send each value under the other name.
     */
    @FormUrlEncoded
    @POST(Apis.userLogin)
    fun userLogin(@Field("password") password: String, @Field("phone") phone: String): Flowable<ResultData<String>>

    /**
     * code comes before phone, and both are Strings. Named arguments keep a swap from going
     * unnoticed.
     */
    @FormUrlEncoded
    @POST(Apis.captchaLogin)
    fun captchaLogin(@Field("code") code: String, @Field("phone") phone: String): Flowable<ResultData<String>>

    /**
     * Every field is nullable, so any item the caller lacks is simply left out of the form.
     */
    @FormUrlEncoded
    @POST(Apis.wxLogin)
    fun wxLogin(
        @Field("openid") openid: String?,
        @Field("phone") phone: String?,
        @Field("name") name: String?,
        @Field("avatar") avatar: String?,
        @Field("sex") sex: Int?
    ): Flowable<ResultData<WxLoginBean>>

    @FormUrlEncoded
    @POST(Apis.queryBanner)
    fun queryBanner(@Field("type") type: Int): Flowable<ResultData<ArrayList<Banner>>>

    /**
     * page and gradeId are required Ints. key and subjectId are optional.
     */
    @FormUrlEncoded
    @POST(Apis.querySearchCourseList)
    fun querySearchCourseList(
        @Field("key") key: String?,
        @Field("page") page: Int,
        @Field("gradeId") gradeId: Int,
        @Field("subjectId") subjectId: String?
    ): Flowable<ResultData<ArrayList<Course>>>

    /**
     * The caller supplies both the path and every field, so this one method can reach any endpoint
     * whose payload is a String.
     */
    @FormUrlEncoded
    @POST
    fun queryString(@Url url: String, @FieldMap map: HashMap<String, Any>): Flowable<ResultData<String>>

    /**
     * money is a Double sent as text, so 50 goes out as money=50.0.
     */
    @FormUrlEncoded
    @POST(Apis.recharge)
    fun recharge(@Field("money") money: Double, @Field("payType") payType: Int): Flowable<ResultData<PayInfo>>

    /**
     * The path comes from url. phone, idCard, stuId and id are optional and dropped when null, and
     * the other six fields are always sent.
     */
    @FormUrlEncoded
    @POST
    fun addStudent(
        @Url url: String,
        @Field("birthday") birthday: String,
        @Field("avatar") avatar: String,
        @Field("height") height: Double,
        @Field("weight") weight: Double,
        @Field("sex") sex: Int,
        @Field("name") name: String,
        @Field("phone") phone: String?,
        @Field("idCard") idCard: String?,
        @Field("stuId") stuId: String?,
        @Field("id") id: String?
    ): Flowable<ResultData<Any>>

    /**
     * Has no id field and always sends six fields. Only phone and idCard may be omitted.
     */
    @FormUrlEncoded
    @POST(Apis.addParticipant)
    fun addParticipant(
        @Field("avatar") avatar: String,
        @Field("birthday") birthday: String,
        @Field("height") height: Double,
        @Field("weight") weight: Double,
        @Field("sex") sex: Int,
        @Field("name") name: String,
        @Field("phone") phone: String?,
        @Field("idCard") idCard: String?
    ): Flowable<ResultData<Any>>

    /**
     * Only avatar and id are required, so a caller can send just the values it has. height is an
     * Int? here, so 120 is sent as height=120 with no decimal part.
     */
    @FormUrlEncoded
    @POST(Apis.editParticipant)
    fun editParticipant(
        @Field("avatar") avatar: String,
        @Field("id") id: String,
        @Field("height") height: Int?,
        @Field("weight") weight: Double?,
        @Field("phone") phone: String?,
        @Field("birthday") birthday: String?,
        @Field("name") name: String?,
        @Field("sex") sex: Int?,
        @Field("idCard") idCard: String?,
        @Field("isStudent") isStudent: Int?
    ): Flowable<ResultData<Any>>

    /**
     * isStudent is nullable. When it is null, only id is sent.
     */
    @FormUrlEncoded
    @POST(Apis.delParticipant)
    fun delParticipant(@Field("id") id: String, @Field("isStudent") isStudent: Int?): Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST(Apis.cancelMyCompetition)
    fun cancelMyCompetition(@Field("id") id: String): Flowable<ResultData<Any>>

    @FormUrlEncoded
    @POST(Apis.paymentCompetitionCourseList)
    fun paymentCompetitionCourseList(@Field("id") id: String): Flowable<ResultData<List<PayCourse>>>

    /**
     * The path comes from url. With isPre null, the body is empty.
     */
    @FormUrlEncoded
    @POST
    fun listOfStu(@Url url: String, @Field("isPre") isPre: Int?): Flowable<ResultData<List<Student>>>

    /**
     * date, page and pageSize are always sent. typeId drops out when null.
     */
    @FormUrlEncoded
    @POST
    fun voucherDetail(
        @Url url: String,
        @Field("date") date: String,
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int,
        @Field("typeId") typeId: Int?
    ): Flowable<ResultData<List<CoinRecord>>>

    @FormUrlEncoded
    @POST(Apis.userBilling)
    fun userBilling(@Field("date") date: String, @Field("type") type: Int?): Flowable<ResultData<List<CoinRecord>>>

    /**
     * Both filters are nullable. With both null the form body is empty.
     */
    @FormUrlEncoded
    @POST(Apis.queryCouponPackage)
    fun queryCouponPackage(@Field("type") type: Int?, @Field("state") state: Int?): Flowable<ResultData<List<Coupon>>>

    /**
     * page and pageSize are the only required fields. The six filters are each omitted when null.
     */
    @FormUrlEncoded
    @POST(Apis.integralMallList)
    fun integralMallList(
        @Field("type") type: Int?,
        @Field("sort") sort: Int?,
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("search") search: String?,
        @Field("shopId") shopId: String?
    ): Flowable<ResultData<List<Goods>>>

    /**
     * Both fields are required. type is an Int and id is a String.
     */
    @FormUrlEncoded
    @POST(Apis.exchangeStoreIds)
    fun exchangeStoreIds(@Field("type") type: Int, @Field("id") id: String): Flowable<ResultData<List<Shop>>>

    @FormUrlEncoded
    @POST(Apis.exchangeRecords)
    fun exchangeRecords(
        @Field("type") type: Int?,
        @Field("state") state: Int?
    ): Flowable<ResultData<List<ExchangeRecord>>>

    @FormUrlEncoded
    @POST(Apis.redemptionDetails)
    fun redemptionDetails(@Field("id") id: String): Flowable<ResultData<ExchangeDetail>>

    /**
     * The path comes from url, and the fields are the same pair that exchangeStoreIds takes.
     */
    @FormUrlEncoded
    @POST
    fun goodsDetails(
        @Url url: String,
        @Field("type") type: Int,
        @Field("id") id: String
    ): Flowable<ResultData<GoodsDetail>>

    /**
     * A bare POST with no fields that returns only the status wrapper.
     */
    @POST(Apis.cancellation)
    fun cancellation(): Flowable<ResultData<Any>>

    /**
     * goodsType, exchangeType, goodsId and num are required. payType, students and storeId drop
     * out when null.
     */
    @FormUrlEncoded
    @POST(Apis.productRedemptionOperation)
    fun productRedemptionOperation(
        @Field("goodsType") goodsType: Int,
        @Field("exchangeType") exchangeType: Int,
        @Field("goodsId") goodsId: String,
        @Field("num") num: Int,
        @Field("payType") payType: Int?,
        @Field("students") students: String?,
        @Field("storeId") storeId: String?
    ): Flowable<ResultData<PayInfo>>

    @FormUrlEncoded
    @POST(Apis.queryStoreFreeBenefit)
    fun queryStoreFreeBenefit(@Field("id") id: String): Flowable<ResultData<JsonObject>>

    /**
     * type is required, and the location is optional. The result is an ArrayList of Welfare.
     */
    @FormUrlEncoded
    @POST(Apis.weekLimitedBenefit)
    fun weekLimitedBenefit(
        @Field("type") type: Int,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<ArrayList<Welfare>>>

    /**
     * coursePackageId and price are required, and only the location may be left out.
     */
    @FormUrlEncoded
    @POST(Apis.queryAvailableCouponList)
    fun queryAvailableCouponList(
        @Field("coursePackageId") coursePackageId: String,
        @Field("price") price: Double,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<ArrayList<Coupon>>>

    /**
     * id is an Int here, while most other lookups in this interface take a String id.
     */
    @FormUrlEncoded
    @POST(Apis.queryApplyDetail)
    fun queryApplyDetail(@Field("id") id: Int): Flowable<ResultData<Order>>

    @POST(Apis.queryIsBindAlipay)
    fun queryIsBindAlipay(): Flowable<ResultData<Boolean>>

    @FormUrlEncoded
    @POST(Apis.queryCanRefund)
    fun queryCanRefund(@Field("id") id: Int): Flowable<ResultData<JsonObject>>

    /**
     * All four fields are required. refundMoney is a Double sent as text, so 99.5 goes out as
     * refundMoney=99.5.
     */
    @FormUrlEncoded
    @POST(Apis.optApplyRefund)
    fun optApplyRefund(
        @Field("id") id: Int,
        @Field("refundClassHours") refundClassHours: Int,
        @Field("refundMark") refundMark: String,
        @Field("refundMoney") refundMoney: Double
    ): Flowable<ResultData<JsonObject>>

    @FormUrlEncoded
    @POST(Apis.optCancelApply)
    fun optCancelApply(@Field("id") id: Int): Flowable<ResultData<JsonObject>>

    /**
     * All four fields are required. gold is an Int, and img is a single String.
     */
    @FormUrlEncoded
    @POST(Apis.optAddQuestion)
    fun optAddQuestion(
        @Field("question") question: String,
        @Field("describe") describe: String,
        @Field("img") img: String,
        @Field("gold") gold: Int
    ): Flowable<ResultData<RewardQuestion>>

    /**
     * Pages by page alone with no pageSize. key is optional.
     */
    @FormUrlEncoded
    @POST(Apis.queryQuestionSquareList)
    fun queryQuestionSquareList(
        @Field("page") page: Int,
        @Field("key") key: String?
    ): Flowable<ResultData<ArrayList<RewardQuestion>>>

    @FormUrlEncoded
    @POST(Apis.queryQuestionAnswerList)
    fun queryQuestionAnswerList(
        @Field("page") page: Int,
        @Field("id") id: Int
    ): Flowable<ResultData<ArrayList<RewardAnswer>>>

    /**
     * Both id and orderId are required Strings. Only the location may be omitted.
     */
    @FormUrlEncoded
    @POST(Apis.registeredData)
    fun registeredData(
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("id") id: String,
        @Field("orderId") orderId: String
    ): Flowable<ResultData<JoinedCourse>>

    @FormUrlEncoded
    @POST(Apis.indexOfEx)
    fun indexOfEx(@Field("lat") lat: Double?, @Field("lon") lon: Double?): Flowable<ResultData<List<Shop>>>

    /**
     * siteId is an Int while storeID is a String. The field name keeps its capital D.
     */
    @FormUrlEncoded
    @POST(Apis.queryGameList)
    fun queryGameList(
        @Field("siteId") siteId: Int,
        @Field("storeID") storeID: String
    ): Flowable<ResultData<List<GameBean>>>

    /**
     * The path comes from url. userId and page are always sent.
     */
    @FormUrlEncoded
    @POST
    fun gameRecord(
        @Url url: String,
        @Field("userId") userId: String,
        @Field("page") page: Int
    ): Flowable<ResultData<List<GameRecordBean>>>

    /**
     * All six fields are required Ints, including the one spelled sutuId, which is sent under
     * exactly that name.
     */
    @FormUrlEncoded
    @POST(Apis.payGame)
    fun payGame(
        @Field("configId") configId: Int,
        @Field("gameId") gameId: Int,
        @Field("spaceId") spaceId: Int,
        @Field("sutuId") sutuId: Int,
        @Field("type") type: Int,
        @Field("gameType") gameType: Int
    ): Flowable<ResultData<PayInfo>>

    /**
     * distanceSort is an Int? here, while queryCourseList takes a String?. Each value is sent as
     * its own text.
     */
    @FormUrlEncoded
    @POST(Apis.storeList)
    fun storeList(
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("cityCode") cityCode: String?,
        @Field("distanceSort") distanceSort: Int?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<ShopListBean>>>

    /**
     * Has no fields, and returns the same Notice list type as exceptionList below.
     */
    @POST(Apis.noticeList)
    fun noticeList(): Flowable<ResultData<List<Notice>>>

    @POST(Apis.exceptionList)
    fun exceptionList(): Flowable<ResultData<List<Notice>>>

    /**
     * The path comes from url. noticeId and quesId are both required.
     */
    @FormUrlEncoded
    @POST
    fun noticeDetail(
        @Url url: String,
        @Field("noticeId") noticeId: String,
        @Field("quesId") quesId: String
    ): Flowable<ResultData<Notice>>

    @POST(Apis.customerList)
    fun customerList(): Flowable<ResultData<List<String>>>

    @FormUrlEncoded
    @POST(Apis.storeDetail)
    fun storeDetail(@Field("id") id: String): Flowable<ResultData<ShopDetail>>

    /**
     * score is a required Double. content and img are omitted when null.
     */
    @FormUrlEncoded
    @POST(Apis.saveEvaluation)
    fun saveEvaluation(
        @Field("id") id: String,
        @Field("content") content: String?,
        @Field("img") img: String?,
        @Field("score") score: Double
    ): Flowable<ResultData<Any>>

    /**
     * The payload is a bare Int, read out of ResultData by the caller.
     */
    @POST(Apis.weeksOfGetHours)
    fun weeksOfGetHours(): Flowable<ResultData<Int>>

    /**
     * id is a Long, so a value past the Int range, such as 3000000000, is sent intact.
     */
    @FormUrlEncoded
    @POST(Apis.weeksOfAddHours)
    fun weeksOfAddHours(@Field("id") id: Long): Flowable<ResultData<Any>>

    /**
     * All three fields are nullable. With every one null, the request carries an empty form body.
     */
    @FormUrlEncoded
    @POST(Apis.updateInfo)
    fun updateInfo(
        @Field("birthday") birthday: String?,
        @Field("gender") gender: Int?,
        @Field("name") name: String?
    ): Flowable<ResultData<Any>>

    /**
     * The only method that returns a raw ResponseBody. Nothing parses the reply into ResultData,
     * and the caller has to read and close the body itself.
     */
    @POST
    fun getGameList(@Url url: String): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST(Apis.getHomeModule)
    fun getHomeModule(@Field("id") id: String): Flowable<ResultData<Banner>>

    /**
     * Has no fields, and the payload is a bare Int.
     */
    @POST(Apis.getCompletedWorldCupTips)
    fun getCompletedWorldCupTips(): Flowable<ResultData<Int>>

    /**
     * id is required. The other six fields, including the Int? storeId, are each omitted when
     * null.
     */
    @FormUrlEncoded
    @POST(Apis.getWorldCupList)
    fun getWorldCupList(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("gender") gender: Int?,
        @Field("sort") sort: Int?,
        @Field("storeId") storeId: Int?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<WorldCupBean>>>

    /**
     * Compared with getWorldCupList there is no id, gender or sort, and storeId is likewise an
     * Int?.
     */
    @FormUrlEncoded
    @POST(Apis.getWorldCupListCoach)
    fun getWorldCupListCoach(
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?,
        @Field("storeId") storeId: Int?,
        @Field("search") search: String?
    ): Flowable<ResultData<List<WorldCupBean>>>

    @POST(Apis.getWorldCupStore)
    fun getWorldCupStore(): Flowable<ResultData<List<CommonData>>>

    @FormUrlEncoded
    @POST(Apis.getWorldCupInfo)
    fun getWorldCupInfo(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<WorldCupBean>>

    /**
     * All three fields are required. type is an Int, and ids is a single String.
     */
    @FormUrlEncoded
    @POST(Apis.paymentWorldCup)
    fun paymentWorldCup(
        @Field("id") id: String,
        @Field("ids") ids: String,
        @Field("type") type: Int
    ): Flowable<ResultData<PayInfo>>

    /**
     * isStudent is a required Int here, unlike delParticipant, where it may be null.
     */
    @FormUrlEncoded
    @POST(Apis.getEntrantRank)
    fun getEntrantRank(@Field("id") id: String, @Field("isStudent") isStudent: Int): Flowable<ResultData<Rank>>

    /**
     * id, isStudent, state and page are all required, and there is no pageSize field.
     */
    @FormUrlEncoded
    @POST(Apis.getMyWorldCupList)
    fun getMyWorldCupList(
        @Field("id") id: String,
        @Field("isStudent") isStudent: Int,
        @Field("state") state: Int,
        @Field("page") page: Int
    ): Flowable<ResultData<List<WorldCupBean>>>

    @FormUrlEncoded
    @POST(Apis.getWorldCupMatchRecord)
    fun getWorldCupMatchRecord(
        @Field("id") id: String,
        @Field("isStudent") isStudent: Int,
        @Field("page") page: Int
    ): Flowable<ResultData<WorldCupRecord>>

    /**
     * id, isStudent and radius are required. time, year and gameId are sent only when non-null.
     */
    @FormUrlEncoded
    @POST(Apis.getWorldCupRank)
    fun getWorldCupRank(
        @Field("id") id: String,
        @Field("isStudent") isStudent: Int,
        @Field("radius") radius: Int,
        @Field("time") time: String?,
        @Field("year") year: Int?,
        @Field("gameId") gameId: String?
    ): Flowable<ResultData<List<WorldRank>>>

    /**
     * name is the only optional field. The other three are always sent.
     */
    @FormUrlEncoded
    @POST(Apis.getWorldCupListFromRank)
    fun getWorldCupListFromRank(
        @Field("id") id: String,
        @Field("isStudent") isStudent: Int,
        @Field("page") page: Int,
        @Field("name") name: String?
    ): Flowable<ResultData<List<WorldCupBean>>>

    @FormUrlEncoded
    @POST(Apis.getWorldCupCodeListId)
    fun getWorldCupCodeListId(@Field("id") id: String): Flowable<ResultData<List<DoingWorldCupBean>>>

    /**
     * blue and red are required Ints, sent as their decimal text together with ids.
     */
    @FormUrlEncoded
    @POST(Apis.endWorldCup)
    fun endWorldCup(
        @Field("blue") blue: Int,
        @Field("red") red: Int,
        @Field("ids") ids: String
    ): Flowable<ResultData<Any>>

    @POST(Apis.getParticipant)
    fun getParticipant(): Flowable<ResultData<List<Student>>>

    @FormUrlEncoded
    @POST(Apis.getMyWorldCupInfo)
    fun getMyWorldCupInfo(
        @Field("id") id: String,
        @Field("lat") lat: Double?,
        @Field("lon") lon: Double?
    ): Flowable<ResultData<WorldCupBean>>

    @FormUrlEncoded
    @POST(Apis.cancelMyWorldCup)
    fun cancelMyWorldCup(@Field("id") id: String): Flowable<ResultData<Any>>

    /**
     * code comes before id, and both are Strings. Named arguments keep a swap from compiling
     * unnoticed.
     */
    @FormUrlEncoded
    @POST(Apis.getWorldCupPeople)
    fun getWorldCupPeople(@Field("code") code: String, @Field("id") id: String): Flowable<ResultData<CodeResultUser>>

    @FormUrlEncoded
    @POST(Apis.getDeviceInformation)
    fun getDeviceInformation(@Field("code") code: String): Flowable<ResultData<DeviceBean>>

    /**
     * All three fields are required Strings, and the payload is a String.
     */
    @FormUrlEncoded
    @POST(Apis.startWorldCup)
    fun startWorldCup(
        @Field("code") code: String,
        @Field("people") people: String,
        @Field("id") id: String
    ): Flowable<ResultData<String>>

    /**
     * id and page are both required. The reply is a single CardHomeBean, not a list.
     */
    @FormUrlEncoded
    @POST(Apis.getHuiminAgreementAndList)
    fun getHuiminAgreementAndList(@Field("id") id: String, @Field("page") page: Int): Flowable<ResultData<CardHomeBean>>

    @FormUrlEncoded
    @POST(Apis.myHuiminCardList)
    fun myHuiminCardList(@Field("page") page: Int): Flowable<ResultData<List<MyCardBean>>>

    @FormUrlEncoded
    @POST(Apis.refund)
    fun refund(@Field("id") id: String): Flowable<ResultData<Any>>

    /**
     * shopId comes before id, and both are Strings. Swapping positional arguments would still
     * compile.
     */
    @FormUrlEncoded
    @POST(Apis.getHuiminCardDetail)
    fun getHuiminCardDetail(@Field("shopId") shopId: String, @Field("id") id: String): Flowable<ResultData<CardDetail>>

    @FormUrlEncoded
    @POST(Apis.getStudentListByCarId)
    fun getStudentListByCarId(@Field("id") id: String): Flowable<ResultData<List<Student>>>

    /**
     * cardId comes before stuId. Both are required Strings, and the result is one Card.
     */
    @FormUrlEncoded
    @POST(Apis.getQrCodeByStudentId)
    fun getQrCodeByStudentId(@Field("cardId") cardId: String, @Field("stuId") stuId: String): Flowable<ResultData<Card>>

    @FormUrlEncoded
    @POST(Apis.myHuiminCardDetail)
    fun myHuiminCardDetail(@Field("id") id: String): Flowable<ResultData<MyCardDetail>>

    @POST(Apis.getContentForStudent)
    fun getContentForStudent(): Flowable<ResultData<CardDescriptionBean>>

    /**
     * All three fields are required. stuIds is a single String field, not a list.
     */
    @FormUrlEncoded
    @POST(Apis.payHuiminCard)
    fun payHuiminCard(
        @Field("payType") payType: Int,
        @Field("id") id: String,
        @Field("stuIds") stuIds: String
    ): Flowable<ResultData<PayInfo>>

    /**
     * A bare POST with no fields. The whole VipPageBean comes back in one reply.
     */
    @POST(Apis.vipPayment)
    fun vipPayment(): Flowable<ResultData<VipPageBean>>
}
