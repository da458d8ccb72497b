/*
 * Carries course, schedule, teacher and video fields, with isOver and progressBar left mutable,
 * and lets Android pass an instance between components as a Parcelable. writeToParcel writes the
 * fields in declaration order, and CREATOR rebuilds the object through the Parcel constructor,
 * which reads them back in that same order.
 */
package com.garbenor.wepark.network.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class RecordSchedule(
    val courseId: Int = 0,
    val id: Int = 0,
    var isOver: Int = 1,
    var progressBar: Int = 0,
    val scheduleId: Int = 0,
    val teacherAvatar: String = "",
    val subjectName: String = "",
    val teacherId: Int = 0,
    val teacherName: String = "",
    val videoName: String = "",
    val videoUrl: String = "",
) : Parcelable {
    /**
     * Parcel values carry no names, so this write order must match the reads in the Parcel
     * constructor field for field; swapping two writes would shift every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(courseId)
        parcel.writeInt(id)
        parcel.writeInt(isOver)
        parcel.writeInt(progressBar)
        parcel.writeInt(scheduleId)
        parcel.writeString(teacherAvatar)
        parcel.writeString(subjectName)
        parcel.writeInt(teacherId)
        parcel.writeString(teacherName)
        parcel.writeString(videoName)
        parcel.writeString(videoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordSchedule> {
        override fun createFromParcel(parcel: Parcel): RecordSchedule {
            return RecordSchedule(parcel)
        }

        override fun newArray(size: Int): Array<RecordSchedule?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string read back becomes "", the same as the property defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "") {
    }
}
