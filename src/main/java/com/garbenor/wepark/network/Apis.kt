/*
 * Holds, in one object, the server addresses and the request paths the app uses. The HTTP base
 * address and the socket host and port are each picked once, when the object is first used. A
 * matching system property wins; otherwise isTest chooses between the test constants and the line
 * constants. Most entries are relative paths with no leading slash and no host, so they only point
 * somewhere together with the base address, which ends in a slash. gameRecord and jdShop are full
 * addresses of their own and do not depend on that choice.
 */
package com.garbenor.wepark.network

/**
 * Silences the naming inspection for const properties, because most constants here use camelCase
 * instead of upper snake case.
 */
@Suppress("ConstPropertyName")
object Apis {


    /**
     * Socket host for the test setup, read only when isTest is true and wepark.socketHost is not
     * set.
     */
    private const val TEST_IP="192.168.110.64"
    /**
     * Socket port for the test setup, used only when isTest is true and wepark.socketPort is
     * absent.
     */
    private const val TEST_PORT=8888

    /**
     * HTTP base address for the test setup. Its trailing slash pairs with the relative paths
     * below, which start without one.
     */
    private const val TEST_URL="http://203.0.113.20:1234/"
    /**
     * Default socket host: with isTest false and no wepark.socketHost property, SOCKET_SERVER
     * takes this value.
     */
    private const val LINE_IP="203.0.113.10"
    /**
     * Default socket port, taken by SOCKET_PORT when isTest is false and wepark.socketPort is
     * absent.
     */
    private const val LINE_PORT=8888

    /**
     * Default HTTP base address, taken by BASE_URL when isTest is false and wepark.baseUrl is not
     * set. It ends in a slash so that relative paths can follow it.
     */
    private const val LINE_URL="http://203.0.113.10:56666/"

    /**
     * Private, and nothing in this object assigns it, so it stays false here. It is read only
     * while BASE_URL, SOCKET_SERVER and SOCKET_PORT are initialized. Changing it after the object
     * is first used would not change those three values, because they hold their results rather
     * than computing them again.
     */
    private var isTest : Boolean = false


    // The system properties wepark.baseUrl, wepark.socketHost and wepark.socketPort point the app
    // at another server (tests and the start command use 127.0.0.1).
    val BASE_URL= System.getProperty("wepark.baseUrl") ?: if (isTest) TEST_URL else LINE_URL
    /**
     * The elvis operator gives the property priority. Only when wepark.socketHost is absent does
     * the isTest branch run, picking TEST_IP or LINE_IP.
     */
    val SOCKET_SERVER=System.getProperty("wepark.socketHost") ?: if (isTest) TEST_IP else LINE_IP
    /**
     * The property string goes through toInt(). For example, "9000" gives 9000, and an absent
     * property falls through to LINE_PORT, 8888, while isTest is false. A value that is not a
     * number makes toInt() throw NumberFormatException while the object is being initialized, so
     * the first access to Apis fails.
     */
    val SOCKET_PORT=System.getProperty("wepark.socketPort")?.toInt() ?: if (isTest) TEST_PORT else LINE_PORT

    //协议查询
    const val H5_URL="other/base/protocol/queryProtocol"

    //    1.3游泳用户api
    //    1.3.1.	获取验证码
    const val getCode="account/base/appUser/getSMSCode"
    //1.3.2.	免密登录
    const val captchaLogin="account/base/appUser/loginSMSCode"

    //1.3.3.	密码登录
    const val userLogin="account/base/appUser/loginPassword"

    //1.3.4.	忘记密码
    const val forgetPassword="account/base/appUser/forgetPassword"

    //1.3.5.	修改密码
    const val updatePassword="account/base/appUser/updatePassword"

    //1.3.6.	添加用户
    const val register="account/base/appUser/addAppUser"

    //1.3.7.	微信登录
    const val wxLogin="account/base/appUser/loginWeChat"



    //2游泳公共api
    //2.1.	查询临时课程套餐
    const val queryCoursePackageType="course/api/course/queryCoursePackageType"

    //2.2.	临时课程购买
    const val paymentCourse="course/api/course/paymentCourse"

    //2.3.	根据用户id查询课程
    const val queryCourseList="course/api/course/queryCourseList"

    //2.4.	课程预约、签到、确认签到、取消、取消当天、取消第二天
    const val updateVideoStatus="course/api/startCource/updateVideoStatus"

    //2.5.	查询课程排班详情
    const val queryCourseInfo="course/api/course/queryCourseInfo"

    //2.6.	根据课程类型以及门店查询所有的排班
    const val queryArrangeCourseList="course/api/course/queryArrangeCourseList"

    //2.7.	根据类型、场馆查询临时课程套餐
    const val paymentCourseCouponList="course/api/course/paymentCourseCouponList"

    //2.8.	取消确认课程
    const val cancelCourse="account/api/startCource/cancelCourse"

    //课程用户详情
    const val getCourseAppUserDetails="course/api/course/getCourseAppUserDetails"



    //3游泳学员api
    //3.1	根据学员id查询常规课报名课程
    const val getMyCourseList="course/api/startCource/getMyCourseList"

    //3.2	查询学员预约列表
    const val stuAppointList="account/api/startCource/stuAppointList"

    //3.3	基础数据
    const val queryStudentData="account/api/startCource/queryStudentData"

    //3.4	常规班报名支付
    const val payment="course/api/startCource/payment"

    //3.5.	分配支付模式
    const val payCourse="course/api/startCource/payCourse"

    //支付课程信息
    const val payCourseInfo="course/api/startCource/payCourseInfo"

    //3.10	查询包期报名数据
    const val registeredData="course/api/startCource/RegisteredData"

    //已报名课程
    const val registeredCourses="course/api/startCource/registeredCourses"

    //除德利杯外的比赛列表
    const val queryCompetitionList="competition/base/competition/queryCompetitionList"

    //比赛详情
    const val queryCompetitionInfo="competition/base/competition/queryCompetitionInfo"

    //我的比赛列表
    const val queryMyCompetitionList="competition/api/competition/queryMyCompetitionList"

    //我的比赛详情
    const val queryMyCompetitionInfo="competition/api/competition/queryMyCompetitionInfo"

    //报名课程列表
    const val paymentCompetitionCourseList="competition/api/competition/paymentCompetitionCourseList"

    //取消报名、退赛
    const val cancelMyCompetition="competition/api/competition/cancelMyCompetition"

    //报名德利杯
    const val paymentCompetition="competition/api/competition/paymentCompetition"


    //学员列表
    const val queryParticipantList="competition/api/participant/queryParticipantList"
    //添加参赛人
    const val addParticipant="competition/api/participant/addParticipant"
    //删除参赛人
    const val delParticipant="competition/api/participant/delParticipant"

    //编辑参赛人
    const val editParticipant="competition/api/participant/editParticipant"

    //6探店
    const val  indexOfEx="account/api/exploreWP/indexOfEx"

    //门店列表
    const val  storeList="account/base/exploreWP/storeList"


    //存储模块
    const val  queryIndexSet="other/base/store/queryIndexSet"

    //首页图片
    const val  querySystemImg="other/base/systemImg/querySystemImg"

    //获取门店列表
    const val  queryStoreLists="other/base/store/queryStoreLists"

    //获取门店公告
    const val  noticeList="account/base/exploreWP/noticeList"

    //获取门店异常
    const val  exceptionList="account/base/exploreWP/exceptionList"

    //使用会员-》门店列表
    const val  queryStoreFreeBenefit="other/base/store/queryStoreFreeBenefit"

    //地区查询门店*********************
    const val  queryStoreByCityCode="other/base/store/queryStoreByCityCode"

    //获取门店详情
    const val  storeDetail="account/base/exploreWP/storeDetail"

    //获取所有城市
    const val  queryAllCity="other/base/store/queryAllCity"

    /**
     * A relative path under the same other/base/store prefix as queryAllCity and
     * queryStoreByCityCode. Like them, it carries no host and needs a base address in front of it.
     */
    const val  queryProvinceAndCity="other/base/store/queryProvinceAndCity"

    //获取门店顾客列表
    const val  customerList="account/base/exploreWP/customerList"

    //获取存储配置
    const val  queryStoreConfig="other/base/store/queryStoreConfig"

    //商品列表
    const val  goodsOfCourseStore="account/api/useBenefit/goodsOfCourseStore"

    //商品详情
    const val  goodsDetailsOne="account/api/useBenefit/goodsDetailsOne"

    //积分商城列表
    const val  integralMallList="account/api/useBenefit/integralMallList"

   //积分商城详情
    const val  integralDetails="account/api/useBenefit/integralDetails"

   //兑换记录列表
    const val  exchangeRecords="account/api/useBenefit/exchangeRecords"

   //兑换记录详情
    const val  redemptionDetails="account/api/useBenefit/redemptionDetails"

    //上传图片
    const val  uploadImage="account/api/useBenefit/uploadImage"

    /**
     * A val, not a const, because System.getProperty runs at runtime. It is a complete address, so
     * the wepark.gameRecordUrl property replaces it whole. Neither isTest nor BASE_URL has any
     * effect on it. Callers must use it as it is and not prefix it with the base address.
     */
    val gameRecord=System.getProperty("wepark.gameRecordUrl") ?: "https://port.sportsapp.example/v7/user_api/general/gameRecord"


    //7、课程播放课程商品详情
    const val goodsDetails="account/api/useBenefit/goodsDetails"
    //8、会员中心首页（首页）新
    const val userDetails="account/api/useBenefit/userDetails"
   //9、扫码获取积分新增接口
    const val userBilling="account/api/useBenefit/userBilling"
    //10、扫码确认扣减积分
    const val productRedemptionOperation="account/api/useBenefit/productRedemptionOperation"
    //11、我的钱包
    const val indexOfAppUser="account/api/useBenefit/indexOfAppUser"
   //12、充值
    const val recharge="account/api/useBenefit/payment"
    //13、后付费列表
    const val afterSourceList="course/api/startCource/afterSourceList"
   //14、以包期付费详情
    const val afterSourceDetail="course/api/startCource/afterSourceDetail"
   //15、后付费退款
    const val reverse="course/api/startCource/reverse"

    /**
     * Shares the api/app/student prefix with queryCanRefund, optApplyRefund, optCancelApply,
     * queryApplyDetail and optAddBind. Unlike the account, course and other groups, it has no
     * module name in front.
     */
    const val queryIsBindAlipay="api/app/student/queryIsBindAlipay"

    //调用微信后台绑定
     const val bindWx="account/base/appUser/bind"
   //整个门店去的充值描述
    const val rechargeDescription="other/base/stored/rechargeDescription"





    //   1.1.1	获取轮播广告
    const val queryBanner="other/base/banner/queryBannerList"
//  我的赛事列表
 const val getMyWorldCupList="communityWorldCup/api/worldCup/getMyWorldCupList"

//    门店等级详情
 const val querySiteInfo="other/base/site/querySiteInfo"

//  创建场地订单
 const val reservationSite="other/api/site/reservationSite"

//  取消我的场地
 const val cancelMySite="other/api/site/cancelMySite"

//  1.5.2	创建会员并支付金额
 const val addVipPayment="account/api/appUser/addVipPayment"

//  我的场地(我的会员)
 const val queryMySite="other/api/site/queryMySite"

//  获取首页模块
 const val getHomeModule="other/base/homeModule/getHomeModule"

//  保存评价
 const val saveEvaluation="other/base/storeEvaluation/saveEvaluation"

// 其他场次
 const val  continuePaymentMySite="other/api/site/continuePaymentMySite"

//网球场所置灰的接口
 const val queryMySiteById="other/api/site/queryMySiteById"
//参与断舍离
    const val queryJoinPlayPai="account/api/appUser/queryJoinPlayPai"


      //会员协议编辑
    const val querySystemSetByType="base/app/agreement/querySystemSetByType"

    //1.4.1	会员退款
    const val cancellation="account/api/useBenefit/cancellation"

    /**
     * Part of the account/api/useBenefit group, next to voucherDetail below. It is relative like
     * the rest, so it needs a base address in front.
     */
    const val voucherCenter="account/api/useBenefit/voucherCenter"

    //1.4.4	现金券详情
    const val voucherDetail="account/api/useBenefit/voucherDetail"

     //1.5.3	不需要审核的会员续费
    const val vipPayment="account/api/appUser/vipPayment"

     //1.5.4	转换门店   更换门店
     const val editDefault="account/api/startCource/editDefault"

     //1.5.5	查询用户下所有孩子
     const val listOfStu="account/api/startCource/listOfStu"

    //1.5.7	课时统计
    const val lessonDetails="account/api/startCource/lessonDetails"

     //1.5.9	录入学员成绩
    const val stuGoog="account/api/startCource/stuGoog"

     //1.5.10	学员成绩统计图
    const val recordDetails="account/api/startCource/recordDetails"

     //1.5.11	提交身体机能测试
    const val commitEditStu="account/api/startCource/commitEditStu"

      //1.5.12	身体机能统计图
    const val queryPhysical="account/api/startCource/queryPhysical"

    //1.5.13	更新状态(退款已读)
    const val updateInfo="account/api/appUser/updateInfo"

     //1.5.14	添加学员
    const val addStudent="account/api/startCource/addData"

     //1.5.15	切换确认
    const val switchStu="account/api/startCource/switchStu"

    //1.5.16	历史成绩统计图
    const val stuMedal="account/api/startCource/stuMedal"

    //1.5.17	周成绩总和
    const val weeksOfGetHours="account/api/startCource/weeksOfGetHours"

    //1.5.18	周起点数
    const val weeksOfAddHours="account/api/startCource/weeksOfAddHours"

    //1.5.19	周课程详情
    const val weeksOfCourseDetails="account/api/startCource/weeksOfCourseDetailsList"

    //1.5.20	查看用户评论
    const val stuComment="account/api/startCource/stuComment"

    //1.6.2	查询门店
    const val querySiteList="other/base/site/querySiteList"

     //1.6.4	根据门店查询门店类型
    const val querySiteType="other/base/site/querySiteType"

    //1.6.5	查询场次
    const val querySiteTimes="other/base/site/querySiteTimes"



    //是否可以退款
    const val queryCanRefund="api/app/student/queryCanRefund"

    //8.1	课程分类列表
    const val queryGameList="other/api/game/queryGameList"

    //8.2	提交报名
    const val payGame="other/api/game/payGame"





    //    青少年的
//    1.	查询比赛列表
    const val querySearchCourseList="api/app/course/querySearchCourseList"

    //    2.	题库练习（判断、选择）+ 模拟考试时获取试题
    const val queryTestQuestion="api/app/test/queryTestQuestion"

    //3.	判断是否在考试时段内
    const val queryIsTest="api/app/test/queryIsTest"

    //4.	判断用户是否有考试权限
    const val queryStudentCertificate="api/app/student/queryStudentCertificate"

    //    5.	我的考级资质查询
    const val queryMeAppraisal="api/app/test/queryMeAppraisal"


    //  6.	提交报名--订单
    const val optSubmitTestPaper="api/app/test/optSubmitTestPaper"

    //    1.9.8.1	公告 活动
    const val noticeDetail="account/base/exploreWP/noticeDetail"

    //    异常详情
    const val exceptionDetail="account/base/exploreWP/exceptionDetail"



    //    1.9.9.1	协议查询
    const val queryBasisSet="base/app/agreement/queryBasisSet"

    //    1.10.1.4	判断最新版本
    const val queryVersionByType="base/app/agreement/queryVersionByType"

    //退款
    const val optApplyRefund="api/app/student/optApplyRefund"
    //1.11青少年招生
    //1.11.1青少年订单列表
    const val queryOrderList="api/app/order/queryOrderList"

    //1.11.2取消申请
    const val optCancelApply="api/app/student/optCancelApply"

    //1.11.3查询详情
    const val queryApplyDetail="api/app/student/queryApplyDetail"

    //1.11.5添加绑定支付宝账号
    const val optAddBind="api/app/student/optAddBind"



//14.	添加小问题回答
    const val optAddAnswer="api/app/answer/optAddAnswer"
//15.	查询一个问题的所有回复

    const val queryQuestionAnswerList="api/app/answer/queryQuestionAnswerList"

//16.	分页获取问题广场  !
    const val queryQuestionSquareList="api/app/answer/queryQuestionSquareList"
//17.	删除小问题的回复
    const val optDeleteAnswer="api/app/answer/optDeleteAnswer"

//18.	删除一个问题
    const val optDeleteQuestion="api/app/answer/optDeleteQuestion"

//19.	我要采纳
    const val optAdoptAnswer="api/app/answer/optAdoptAnswer"

//23.	我要提问/追问
    const val optAddQuestion="api/app/answer/optAddQuestion"



//组队赛事


    //808获取积分商城列表
    const val exchangeStoreIds="account/api/useBenefit/exchangeStoreIds"

    //302获取购买课程详细见表格
    const val  discountCourseDatas="course/api/useBenefit/discountCourseDatas"

    //每周限时权益
    const val  weekLimitedBenefit="course/api/useBenefit/weekLimitedBenefit"

    //406获取赛事列表
    const val  getWorldCupList="communityWorldCup/api/worldCup/getWorldCupList"

    //407获取赛事报名时用户关联的门店代金券接口
    const val  getWorldCupStore="communityWorldCup/api/worldCup/getWorldCupStore"

    //409创建赛事订单
    const val  paymentWorldCup="communityWorldCup/api/worldCup/paymentWorldCup"

    //411赛事列表
    const val  getWorldCupListCoach="communityWorldCup/api/worldCup/getWorldCupListCoach"

    //424查询教练排名前的赛事列表
    const val  getWorldCupListFromRank="communityWorldCup/api/worldCup/getWorldCupListFromRank"

    //414开始赛事
    const val  startWorldCup="communityWorldCup/api/worldCup/startWorldCup"

    //412结束赛事
    const val  endWorldCup="communityWorldCup/api/worldCup/endWorldCup"

    //413取消未开始赛事
    const val  cancelMyWorldCup="communityWorldCup/api/worldCup/cancelMyWorldCup"

    //415赛事详情(赛事数据-赛事战绩)
    const val  getMyWorldCupInfo="communityWorldCup/api/worldCup/getMyWorldCupInfo"

    //417
    const val  getDeviceInformation="communityWorldCup/api/worldCup/getDeviceInformation"
    //418
    const val  getEntrantRank="communityWorldCup/api/worldCup/getEntrantRank"

    //419
    const val  getWorldCupMatchRecord="communityWorldCup/api/worldCup/getWorldCupMatchRecord"

    //425
    const val  getWorldCupPeople="communityWorldCup/api/worldCup/getWorldCupPeople"
    //416赛事数据/赛事战绩 统计球员表 和 统计球队表的接口
    const val  getWorldCupInfo="communityWorldCup/api/worldCup/getWorldCupInfo"

    //421
    const val  getWorldCupRank="communityWorldCup/api/worldCup/getWorldCupRank"

    //422
    const val  getCompletedWorldCupTips="communityWorldCup/api/worldCup/getCompletedWorldCupTips"
    //420
    const val  getParticipant="communityWorldCup/api/worldCup/getParticipant"

    //423
    const val  getWorldCupCodeListId="communityWorldCup/api/worldCup/getWorldCupCodeListId"


    //    11.6	创建汇民卡订单
    const val payHuiminCard="activity/huimin/payHuiminCard"

    //11.4	汇民卡详情
    const val getHuiminCardDetail="activity/huimin/getHuiminCardDetail"

    //11.2	我的汇民卡列表
    const val myHuiminCardList="activity/huimin/myHuiminCardList"

    //    11.5	我的汇民卡详情
    const val myHuiminCardDetail="activity/huimin/myHuiminCardDetail"

    //    11.7	扫描获取门店汇民相关商品
    const val getContentForStudent="activity/huimin/getContentForStudent"

    //    11.3	获取汇民卡列表  !
    const val getHuiminAgreementAndList="activity/huimin/getHuiminAgreementAndList"

    //    11.8	退款
    const val refund="activity/huimin/refund"

    //    11.1	获取汇民卡信息(二维码)
    const val getQrCodeByStudentId="activity/huimin/getQrCodeByStudentId"

    /**
     * Sits under activity/huimin with the card entries above it, and like them it has no api or
     * base segment after the module name.
     */
    const val getStudentListByCarId="activity/huimin/getStudentListByCarId"

    /**
     * A complete address stored as a const. No system property can override it, and isTest has no
     * effect on it, unlike gameRecord above, which a property can replace. It must be opened as it
     * is, not joined to BASE_URL.
     */
    const val jdShop="https://shop.m.jd.com/shop/home?shopId=15995015"
    //会员礼包里的会员列表
    const val queryCouponPackage="activity/api/coupon/queryCouponPackage"

   //商城兑换会员礼包接口
    const val queryAvailableCouponList="activity/api/coupon/queryAvailableCouponList"

    //1.冲洗优惠券列表
    const val queryCouponList="activity/api/coupon/queryCouponList"

    //  权益券
    // 权益列表
    const val queryBenefitsVideosList="activity/api/benefitsVideo/queryBenefitsVideosList"

    // 权益id获得不同权益类型列表分类
    const val queryClassificationBenefitsVideosList="activity/api/benefitsVideo/queryClassificationBenefitsVideosList"

    // 权益领取条件详情
    const val queryBenefitsVideosInfo="activity/api/benefitsVideo/queryBenefitsVideosInfo"

    //权益领取按钮
    const val receiveAward="activity/api/benefitsVideo/receiveAward"
    //    获取代金券（门店）
    const val querySiteCouponList="activity/api/coupon/querySiteCouponList"

}
