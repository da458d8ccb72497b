/*
 * Holds one medal record and maps its numeric medalType to display values: an English label, an
 * icon resource, an action text and a progress template. Types 1 to 6 get their own values, and
 * any other number falls to each getter's else branch.
 */
package com.garbenor.wepark.network.entity

import com.garbenor.wepark.R

/**
 * 我的勋章
 */
data class Medal(
    /**
     * 勋章名称
     */
    val medalName: String,

    /**
     * 升级条件
     */
    val upgradeConditions: String,

    /**
     * 勋章类别
     */
    val medalType: Int,

    val levelNum: Int,

    val nextLevel: String,

    /**
     * 是否最高级
     */
    val isTopLevel: Int

) {
    /**
     * Computed on every read; for example medalType 3 yields "KING", while 0 or 7 yield "MORE".
     */
    val english: String
        get() {
            return when (medalType) {
                1 -> {
                    "COURSE"
                }
                2 -> {
                    "EVENTS"
                }
                3 -> {
                    "KING"
                }
                4 -> {
                    "APPOINTMENT"
                }
                5 -> {
                    "TRIUMPH"
                }
                6 -> {
                    "FIGHTING"
                }
                else -> {
                    "MORE"
                }
            }
        }

    val icon : Int get() = when(medalType){
        1 -> { R.mipmap.medal_club }
        2 -> { R.mipmap.medal_sport }
        3 -> { R.mipmap.medal_social }
        4 -> { R.mipmap.medal_play }
        5 -> { R.mipmap.changshengjiangjun }
        6 -> { R.mipmap.yuezhanyueyong }
        else -> { R.mipmap.more_medal }
    }

    /**
     * Types 1 and 3 share the default text with unknown types, and types 5 and 6 share one text.
     */
    val action : String get() = when(medalType){
        2 -> { "去报名" }
        4 -> { "去完成" }
        5,6 -> { "去查看" }
        else -> {"去预约"}
    }

    /**
     * Template with two %s slots filled in order, the remaining count first and the next level
     * second; unknown types yield an empty string.
     */
    val upCondition : String get() = when(medalType){
        1 -> { "再上课打卡%s次可升级LV%s" }
        2 -> { "再参与活动%s次可升级LV%s" }
        3 -> { "再预约场地%s次可升级LV%s" }
        4 -> { "再完成课后练习%s次可升级LV%s" }
        5 -> { "社区世界杯再胜利%s次可升级LV%s" }
        6 -> { "社区世界杯再参与%s次可升级LV%s" }
        else -> ""
    }

}
