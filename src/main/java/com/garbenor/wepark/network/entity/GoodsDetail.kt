/*
 * Holds one goods item's details and passes it between Android components as a Parcelable. The
 * Parcel constructor rebuilds an instance by reading the fields in exactly the order writeToParcel
 * writes them, and CREATOR hands that constructor to the framework. Nullable numbers travel as a
 * 0/1 presence flag, followed by the value only when the flag is 1. The usage property turns
 * belongsScope into a display label.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class GoodsDetail(
        val belongs: String,
        val belongsScope: Int,
        val cash: Double?,
        val contents: String,
        val cost: Double,
        val courseHours: String?,
        val endTime: String,
        val exchangeAddrType: Int?,
        val exchangeType: Int?,
        val goodId: String,
        val goodName: String,
        val goodType: Int,
        val integral: Int,
        val perLimit: Int,
        val pics: MutableList<String>?,
        val redeemedNum: Int,
        val residueNum: Int,
        val startTime: String,
        val cardType: Int?
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field by field. Reordering either side shifts every later
     * value, for example so that a presence flag is read as cost.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            if (source.readInt() != 0) source.readDouble() else null,
            source.readString(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readInt().let { if (it != 0) source.readInt() else null },
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.createStringArrayList(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readInt().let {
                if (it != 0)
                    source.readInt()
                else null
            }
    )

    /**
     * The write order here is the wire format that the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(belongs)
            writeInt(belongsScope)
            if (cash == null)
                writeInt(0)
            else {
                writeInt(1)
                writeDouble(cash)
            }
            writeString(contents)
            writeDouble(cost)
            writeString(courseHours)
            writeString(endTime)
            if (exchangeAddrType == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(exchangeAddrType)
            }
            if (exchangeType == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(exchangeType)
            }
            writeString(goodId)
            writeString(goodName)
            writeInt(goodType)
            writeInt(integral)
            writeInt(perLimit)
            writeStringList(pics)
            writeInt(redeemedNum)
            writeInt(residueNum)
            writeString(startTime)
            // Uses the same flag-then-value encoding as cash. A null cardType writes only the 0
            // flag.
            writeInt(cardType.let { if (it == null) 0 else 1 })
            cardType?.let { writeInt(it) }
        }
    }

    override fun describeContents() = 0

    /**
     * Scopes 2 and 3 get restricted-audience labels. Any other value, including 0 or an unknown
     * code, falls back to the all-users label.
     */
    val usage get() = when (belongsScope) {
        2 -> "仅限会员"
        3 -> "仅限运动营成员"
        else -> "全部用户"
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsDetail> = object : Parcelable.Creator<GoodsDetail> {
            override fun createFromParcel(source: Parcel): GoodsDetail = GoodsDetail(source)
            override fun newArray(size: Int): Array<GoodsDetail?> = arrayOfNulls(size)
        }
    }
}
