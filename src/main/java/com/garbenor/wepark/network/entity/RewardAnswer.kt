/*
 * Holds one answer to a reward question; every field has a default, so an instance can be built
 * without arguments.
 */
package com.garbenor.wepark.network.entity

data class RewardAnswer(
    val answer: String = "",//悬赏答案
    val answerUserAvatar: String = "",//回答者头像
    val answerUserName: String = "",//回答者姓名
    val insertTime: String = "",//回答创建时间
    val isAdopt: Int = 0,//是否被设置采用
    val roleType: Int = 0,//角色类型
    val state: Int = 0,
    val id: Int = 0,
    val userId: Int = 0
)
