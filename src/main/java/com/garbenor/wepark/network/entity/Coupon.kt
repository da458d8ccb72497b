/*
 * Holds one coupon's display and rule data and lets it be passed between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, the Parcel constructor reads them
 * back in that same order, and CREATOR passes incoming Parcels to that constructor. Any change to
 * a field's position or encoding must be made in both places, or every later field is read from
 * the wrong position.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class Coupon(
        val available: String?,
        val instructionsForUse: String?, val cityOrStore: String?, val effectiveTime: String,
        val favorable: String, val id: Long, val name: String,
        val timePeriod: String, val type: Int, val count: Int?, val useStatus: Int?,
        val useCondition: String, var isOpenDescription: Boolean = false/*是否已展开说明*/, val ruleModel: RuleModel?,
        val content: String, val startTime: String/*有效期开始时间*/) : Parcelable {

    /**
     * Each argument consumes values in writeToParcel's order. The !! calls throw if a non-null
     * field reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) RuleModel(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!) else null,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(available)
        parcel.writeString(instructionsForUse)
        parcel.writeString(cityOrStore)
        parcel.writeString(effectiveTime)
        parcel.writeString(favorable)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(timePeriod)
        parcel.writeInt(type)
        // Nullable ints use a flag: count = 5 writes 1 then 5, while null writes only 0. The
        // constructor reads the value only after a nonzero flag.
        count?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)


        useStatus?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(useCondition)
        // The Boolean is stored as 1 or 0 and restored with != 0.
        parcel.writeInt(if (isOpenDescription) 1 else 0)

        // ruleModel is written inline after a 1 flag (its three strings), so the constructor must
        // read them back at the same position.
        ruleModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
            parcel.writeString(content)
        parcel.writeString(startTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Coupon> = Creator()
    }
}
