/*
 * Holds one exchange record with its goods, points, venue ids and use status, and derives a
 * readable label for the goods category.
 */
package com.garbenor.wepark.network.entity

data class ExchangeRecord(

    val cash: Double,

    val detailsId: String,

    val endTime: String,
    // 兑换渠道
    val exchangeType: Int,
    // 兑换物品
    val goodName: String,
    //1实物 2运动营 3门票 4优惠券
    val goodType: Int,

    val integral: Int,

    val ids: List<Int>,
    // 对应场馆 id
    val rid: List<Int>,
    // 对应自营场馆id
    val sid: List<Int>,

    val startTime: String,

    val userId: Int,
    // 使用状态
    val useStatus: Int
){
    /**
     * Recomputed on each read: goodType 3 gives 门票, and any value outside 1 to 4 gives an empty
     * string.
     */
    val type: String
        get() = when (goodType) {
            1 -> "实物"
            2 -> "运动营"
            3 -> "门票"
            4 -> "优惠券"
            else -> ""
        }
}
