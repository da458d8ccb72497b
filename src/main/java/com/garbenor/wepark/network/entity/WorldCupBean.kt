/*
 * Carries one world cup event, with its entry rules, prices, schedule, location, stores and
 * students, and lets Android pass it between components through a Parcel. writeToParcel writes
 * every field in a fixed order, and CREATOR.createFromParcel reads them back in that same order.
 * Any field added, removed or reordered must change in both places, or every later value is read
 * from the wrong position. Nullable numbers and lists are preceded by a 1 or 0 presence flag. List
 * elements are written and read by the Match.Stores and Student parcel code.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 世界杯信息实体
 */
data class WorldCupBean(

        /**
         * 年龄要求
         */
        val age: String,

        /**
         * 本届荣誉
         */
        val content: String,

        /**
         * 融合奖励
         */
        val contentOne: String,

        /**
         * 活动封面
         */
        val coverImg: String?,

        /**
         * 活动竞赛信息图
         */
        val infoImg: String,

        /**
         * 报名费用
         */
        val expense: Double?,

        /**
         * 活动的单价
         */
        val unitPrice: Double?,

        /**
         * 支付类型
         */
        val payType: Int?,

        /**
         * 活动热度
         */
        val heat: Int,

        /**
         * 门票类型(1男 2女 其他为全部)
         */
        val gender: Int,

        /**
         * 比赛状态(1未开始 2进行中 3已结束 其他为已取消)
         */
        val status: Int,

        /**
         * 活动类型
         */
        val type: Int,

        /**
         * 当前报名人数
         */
        val nowNum: Int,

        /**
         * 世界杯ID
         */
        val id: String,

        /**
         * 赛程数
         */
        val matchNumber: String?,

        /**
         * 世界杯名称
         */
        val name: String,

        /**
         * 报名截止时间
         */
        var registrationClosingTime: String,

        /**
         * 开始时间
         */
        val startTime: String,

        /**
         * 结束时间
         */
        val endTime: String,

        /**
         * 省份
         */
        val province: String?,

        /**
         * 城市
         */
        val city: String?,

        /**
         * 现金
         */
        val cash: String?,

        /**
         * 排币
         */
        val paiCoin: String?,


        val worldCupId: String?,

        val activeTime: String?,

        /**
         * 活动简介
         */
        val intro: String?,

        /**
         * 总课时
         */
        val classHour: String?,

        /**
         * 俱乐部地址
         */
        val address: String,

        /**
         * 参与门店
         */
        val storeInfos: List<Match.Stores>?,

        /**
         * 参与学员
         */
        val participants: List<Student>?


) : Parcelable {

    /**
     * 获取UI展示的门票类型
     */
    val joinSex: String get() {
        // The label is computed on every read and has no backing field, so it is neither parceled
        // nor part of the data class equality or copy.
        return when (gender) {
            1 -> "男性"
            2 -> "女性"
            else -> "全部"
        }
    }


    /**
     * 获取比赛状态
     */
    val stateStr: String get() {
        // Like joinSex, this is derived from status on each access, so it always agrees with the
        // parceled status value.
        return when (status) {
            1 -> "未开始"
            2 -> "进行中"
            3 -> "已结束"
            else -> "已取消"
        }
    }


    /**
     * Zero means no special contents such as file descriptors, which fits because only strings,
     * numbers and nested parcelables are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(age)
            writeString(content)
            writeString(contentOne)
            writeString(coverImg)
            writeString(infoImg)
            // Example: expense 12.5 writes 1 and then 12.5, while null writes only 0. The reader
            // consumes the double only when the flag is nonzero.
            if (expense != null) {
                writeInt(1)
                writeDouble(expense)
            } else
                writeInt(0)
            if (unitPrice != null) {
                writeInt(1)
                writeDouble(unitPrice)
            } else
                writeInt(0)
            if (payType != null) {
                writeInt(1)
                writeInt(payType)
            } else
                writeInt(0)
            // These Int fields are non-null, so they are written without a flag.
            writeInt(heat)
            writeInt(gender)
            writeInt(status)
            writeInt(type)
            writeInt(nowNum)
            // writeString accepts null and readString returns it, so nullable strings such as
            // matchNumber need no presence flag.
            writeString(id)
            writeString(matchNumber)
            writeString(name)
            writeString(registrationClosingTime)
            writeString(startTime)
            writeString(endTime)
            writeString(province)
            writeString(city)
            writeString(cash)
            writeString(paiCoin)
            writeString(worldCupId)
            writeString(activeTime)
            writeString(intro)
            writeString(classHour)
            writeString(address)
            // Layout is flag, size, then each element's own bytes. Example: two stores write 1, 2,
            // store A, store B. An empty list writes 1, 0 and comes back as an empty list, not
            // null.
            if (storeInfos != null) {
                writeInt(1)
                writeInt(storeInfos.size)
                storeInfos.forEach { it.writeToParcel(this, 0) }
            } else
                writeInt(0)
            if (participants != null) {
                writeInt(1)
                writeInt(participants.size)
                participants.forEach { it.writeToParcel(this, 0) }
            } else
                writeInt(0)
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Parcelable
     * machinery looks up on this class.
     */
    companion object CREATOR : Parcelable.Creator<WorldCupBean> {
        override fun createFromParcel(parcel: Parcel): WorldCupBean {
            // Named arguments are evaluated in the order written, and that order mirrors
            // writeToParcel. Keep them in that sequence, because the Parcel is read positionally.
            return parcel.readString().let { age ->
                WorldCupBean(
                        age = age, content = parcel.readString(), contentOne = parcel.readString(), coverImg = parcel.readString(), infoImg = parcel.readString(),
                        expense = if (parcel.readInt() != 0) parcel.readDouble() else null,
                        unitPrice = if (parcel.readInt() != 0) parcel.readDouble() else null,
                        payType = if (parcel.readInt() != 0) parcel.readInt() else null,
                        heat = parcel.readInt(), gender = parcel.readInt(), status = parcel.readInt(), type = parcel.readInt(), nowNum = parcel.readInt(), id = parcel.readString(), matchNumber = parcel.readString(), name = parcel.readString(), registrationClosingTime = parcel.readString(), startTime = parcel.readString(), endTime = parcel.readString(), province = parcel.readString(), city = parcel.readString(), cash = parcel.readString(), paiCoin = parcel.readString(), worldCupId = parcel.readString(), activeTime = parcel.readString(), intro = parcel.readString(), classHour = parcel.readString(), address = parcel.readString(),
                        storeInfos = if (parcel.readInt() != 0) ArrayList<Match.Stores>().apply { (0 until parcel.readInt()).forEach { _ -> add(Match.Stores.CREATOR.createFromParcel(parcel)) } } else null,
                        participants = if (parcel.readInt() != 0) ArrayList<Student>().apply { (0 until parcel.readInt()).forEach { _ -> add(Student.CREATOR.createFromParcel(parcel)) } } else null)
            }
        }

        /**
         * Used when arrays of this type are unparceled. Every slot starts as null until the
         * framework fills it.
         */
        override fun newArray(size: Int): Array<WorldCupBean?> = arrayOfNulls(size)
    }
}
