package com.garbenor.wepark.network.entity

/**
 * No field has a default and none is nullable. The object can only be built when every value,
 * including studentList, is supplied.
 */
data class MyCardBean(
    val cardId: String, // 卡id
    val cover: String, // 封面url
    val endTime: String, // 有效截至日期
    val id: String, // 购入卡id
    val isExpire: Int, // 是否过期
    val isRefund: Int, // 是否已退款
    val paymentTime: String, // 购买时间
    val salesMoney: Double, // 售卖价格
    val status: Int, // 是否停课
    val studentId: String, // 此卡被用于哪个学员
    val studentList: List<Student> //已经绑定的学员集合。
)
