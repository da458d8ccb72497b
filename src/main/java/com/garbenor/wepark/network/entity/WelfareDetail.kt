/*
 * Carries one welfare course-package record and lets Android pass it between components as a
 * Parcel. writeToParcel writes the fields in declaration order, and CREATOR.createFromParcel reads
 * them back in that same order, so the two lists must always change together. Strings use
 * writeString/readString, while the nullable Double and Int fields are preceded by a flag int.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class WelfareDetail(
    val classHours: Int,
    val coverDrawing: String,
    val coursePackageDiscountId: String,
    val coursePackageName: String,
    val storeNameAddr: String,
    val detailDrawing: String?,
    val holiTime: String?,
    val costPrice: String,
    val discountPrice: Double?,
    val freeClassHours: Int?,
    val type: Int,
    val wanpaiGold: Int?,
    val distance: String?,
    val weekTime: String?,
    val time: String?,
    val introduceDrawing: String?
): Parcelable{
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WelfareDetail> {
            // Each read must match the write at the same position. The !! calls throw a
            // NullPointerException if a null arrives where a non-null String field is expected.
            override fun createFromParcel(parcel: Parcel) = WelfareDetail(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<WelfareDetail?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(classHours)
        parcel.writeString(coverDrawing)
        parcel.writeString(coursePackageDiscountId)
        parcel.writeString(coursePackageName)
        parcel.writeString(storeNameAddr)
        parcel.writeString(detailDrawing)
        parcel.writeString(holiTime)
        parcel.writeString(costPrice)
        // Nullable values are written as a presence flag followed by the value
        if (discountPrice != null) {
            // For example, a discountPrice of 12.5 writes 1 then 12.5. A null writes only 0, so
            // the reader skips readDouble and yields null.
            parcel.writeInt(1)
            parcel.writeDouble(discountPrice)
        } else {
            parcel.writeInt(0)
        }
        if (freeClassHours != null) {
            parcel.writeInt(1)
            parcel.writeInt(freeClassHours)
        } else {
            parcel.writeInt(0)
        }
        // type is non-null, so it is written without a flag even though it sits between flagged
        // fields.
        parcel.writeInt(type)
        if (wanpaiGold != null) {
            parcel.writeInt(1)
            parcel.writeInt(wanpaiGold)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(distance)
        parcel.writeString(weekTime)
        parcel.writeString(time)
        parcel.writeString(introduceDrawing)
    }
}
