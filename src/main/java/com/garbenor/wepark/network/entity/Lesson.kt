/*
 * Carries one lesson's class hours, pay type, VIP flag, coin count and three optional prices, and
 * makes them Parcelable so a lesson can pass between Android components. writeToParcel writes the
 * fields in declaration order, putting a 0/1 flag before each nullable price. The Parcel
 * constructor reads the same sequence back, and CREATOR calls it, so the write and read orders
 * must change together.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class Lesson(
    val classHours: Int,
    val id: String,
    val originalPrice: Double?,
    val payType: Int,
    val isVip: Int,
    val paymentPrice: Double?,
    val playPaiCoin: Int,
    val vipPrice: Double?
) : Parcelable {
    /**
     * Each read must match writeToParcel step for step: a flag of 0 gives null and any other value
     * reads the next double. The !! on id throws if the parcel holds a null string there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(classHours)
        parcel.writeString(id)
        // A null price writes only the 0 flag and no double; 12.5 writes 1 and then 12.5.
        if (originalPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(originalPrice)
        }
        parcel.writeInt(payType)
        parcel.writeInt(isVip)
        if (paymentPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(paymentPrice)
        }
        parcel.writeInt(playPaiCoin)
        if (vipPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(vipPrice)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Creator through the CREATOR name to rebuild Lesson objects and arrays.
     */
    companion object CREATOR : Parcelable.Creator<Lesson> {
        override fun createFromParcel(parcel: Parcel): Lesson {
            return Lesson(parcel)
        }

        override fun newArray(size: Int): Array<Lesson?> {
            return arrayOfNulls(size)
        }
    }
}
