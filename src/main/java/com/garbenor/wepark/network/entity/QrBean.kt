package com.garbenor.wepark.network.entity

/**
 * 扫码积分规则
 * Duration 所有时间
 * @param time 时间段
 * @param rid 运动UID
 * @param sid  充值套餐编号 非运动不需要赋值
 * @param uid  用户 充值UID  非运动类别不需要赋值
 * @param type  类型 运动： 0  充值： 1 文章： 2 课堂： 3  特殊： 4 出勤： 5 健康：6 请假： 7 补课： 8 圈子 9 专注文章 10
 */
data class QrBean
    (val sid: List<Int>, val rid: List<Int>, val uid: Int, val time: List<Duration>, val type: Int = 2)
