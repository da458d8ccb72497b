/*
 * Carries an examination result between Android components by implementing Parcelable by hand, so
 * the write order and the read order must stay identical.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class TestingResult(
    val completionTime: String = "",
    val examinationId: Int = 0,
    val examinationStudentId: Int = 0,
    val isAppraisal: Int = 0,
    val paperId: Int = 0,
    val points: Int = 0,
    val studentId: Int = 0,
    val time: String = ""
) :Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null string falls back to
     * an empty one, matching the defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "") {
    }

    /**
     * Any added, removed or reordered write here needs the same change in the Parcel constructor,
     * or every later field is shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(completionTime)
        parcel.writeInt(examinationId)
        parcel.writeInt(examinationStudentId)
        parcel.writeInt(isAppraisal)
        parcel.writeInt(paperId)
        parcel.writeInt(points)
        parcel.writeInt(studentId)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field when rebuilding the object from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<TestingResult> {
        override fun createFromParcel(parcel: Parcel): TestingResult {
            return TestingResult(parcel)
        }

        override fun newArray(size: Int): Array<TestingResult?> {
            return arrayOfNulls(size)
        }
    }
}
