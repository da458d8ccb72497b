/*
 * Carries an answer, image, remark and integer score, which default to empty strings and zero, and
 * lets Android pass it between components by writing these four fields to a Parcel and reading
 * them back.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class OfflineAnalysis(
    val answer: String = "",
    val img: String = "",
    val remark: String = "",
    val score: Int = 0
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, so changing either order breaks
     * the other; a null string read back becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(answer)
            writeString(img)
            writeString(remark)
            writeInt(score)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfflineAnalysis> {
        override fun createFromParcel(parcel: Parcel): OfflineAnalysis {
            return OfflineAnalysis(parcel)
        }

        override fun newArray(size: Int): Array<OfflineAnalysis?> {
            return arrayOfNulls(size)
        }
    }
}
