package com.garbenor.wepark.network.entity

/**
 * 扫码积分规则
 * Duration 所有时间
 * @param time 时间段
 * @param vipDetail 会员用户id
 * @param role 充值类型
 *  ADMIN(0), MEMBER(1), TEACHER(2), PEOPLE_TEACH(3), SCHOOL_BUS_TEACHER(4), DRIVER(5), DOCTOR(6), OPERATIONS_STAFF(7), PARENT(8),CLERK(9), DEVELOPMENT_STAFF(10);
 */

data class QrBeanByVip(val vipDetail: String, val time: List<DurationDate>, val role: Int = 1)
