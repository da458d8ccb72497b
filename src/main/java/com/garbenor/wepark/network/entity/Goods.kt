/*
 * Describes one goods item and maps its integer codes to display labels.
 */
package com.garbenor.wepark.network.entity

data class Goods(val amount: String,
                 val belongsType: Int,
    val condition: Int,
     val goodId: String,
     val goodImg: String,
     val goodName: String,
     val goodsType: Int,
     val integral: Int,
     val nums: Int
                 ) {
    /**
     * Codes other than 2 or 3, including unknown ones, get the code-1 label.
     */
    val usage: String
        get() = when (belongsType) {
            1 -> "全部用户"
            2 -> "仅限会员"
            3 -> "仅限运动营成员"
            else -> "全部用户"
        }

    /**
     * Codes outside 1 to 4 give an empty string.
     */
    val type: String
        get() = when (goodsType) {
            1 -> "实物"
            2 -> "运动营"
            3 -> "门票"
            4 -> "优惠券"
            else -> ""
    }
}
