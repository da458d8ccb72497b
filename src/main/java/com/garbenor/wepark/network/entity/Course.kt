/*
 * Moves course data between Android components by writing each field into a Parcel by hand and
 * reading it back in the same fixed order. writeToParcel emits the fields one after another, and
 * CREATOR.createFromParcel consumes them in exactly that sequence, so any change to one must be
 * mirrored in the other. Nullable numbers and nullable lists are preceded by an int marker (1
 * present, 0 absent), and every list length precedes its elements. Nested Lesson and Student
 * objects write and read their own fields inline in the same stream.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 课程数据实体类
 */
data class Course(
    val applicantsNumber: Int,
    val classStartTime: ArrayList<String>?,
    val coverDrawing: String,
    val storeAddress: String,
    val lon: String,
    val lat: String,
    val distance: Double?,    //距离，可能为null
    val storeCoverDrawing: String?,    //可能为null
    val id: String,
    val name: String,
    val originalPrice: Double?,
    val payType: Int,
    val paymentPrice: Double,
    val playPaiCoin: Int?,    //可能为null
    val storeName: String,
    val times: ArrayList<String>?,
    val introduceDrawing: String,
    val detailDrawing: String,
    val vipPrice: Double?,
    val weeks: ArrayList<String>,
    val list: ArrayList<Lesson>,
    val student: Student,
    val type: Int?,
    val time: String?
) : Parcelable {

    /**
     * Returns 0 because nothing written here is a special object such as a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(applicantsNumber)
            // A nullable list is written as the marker 1, then its size, then each string; null
            // writes only the marker 0, and no size follows.
            if (classStartTime != null) {
                writeInt(1)
                writeInt(classStartTime.size)
                classStartTime.forEach {
                    writeString(it)
                }
            } else {
                writeInt(0)
            }
            writeString(coverDrawing)
            writeString(storeAddress)
            writeString(lon)
            writeString(lat)
            // For example, distance 2.5 writes 1 and then 2.5, while null writes only 0, so the
            // reader consumes one int in that case and no double.
            if (distance != null) {
                writeInt(1)
                writeDouble(distance)
            } else {
                writeInt(0)
            }
            // No marker is written here because Parcel.writeString accepts null and readString
            // gives it back as null.
            writeString(storeCoverDrawing)
            writeString(id)
            writeString(name)
            if (originalPrice != null) {
                writeInt(1)
                writeDouble(originalPrice)
            } else {
                writeInt(0)
            }
            writeInt(payType)
            writeDouble(paymentPrice)
            if (playPaiCoin != null) {
                writeInt(1)
                writeInt(playPaiCoin)
            } else {
                writeInt(0)
            }
            writeString(storeName)
            if (times != null) {
                writeInt(1)
                writeInt(times.size)
                times.forEach {
                    writeString(it)
                }
            } else {
                writeInt(0)
            }
            writeString(introduceDrawing)
            writeString(detailDrawing)
            if (vipPrice != null) {
                writeInt(1)
                writeDouble(vipPrice)
            } else {
                writeInt(0)
            }
            // weeks is non-null, so only its size and elements are written; ["Mon","Wed"] becomes
            // 2, "Mon", "Wed".
            writeInt(weeks.size)
            weeks.forEach {
                writeString(it)
            }
            writeInt(list.size)
            list.forEach {
                // Each Lesson writes its fields straight into this parcel, and the reader calls
                // Lesson.CREATOR once per element, so both sides must agree on how many bytes each
                // lesson uses.
                it.writeToParcel(parcel, 0)
            }
            // Student has no null marker because the field is non-null; its fields follow the last
            // lesson directly.
            student.writeToParcel(parcel, 0)
            if (type != null) {
                writeInt(1)
                writeInt(type)
            } else {
                writeInt(0)
            }
            // time is nullable but goes through writeString like storeCoverDrawing, so no marker
            // is written.
            writeString(time)
        }
    }

    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return parcel.run {
                val applicantsNumber = readInt()
                // Any nonzero marker counts as present, and the size int is read only in that
                // branch, which matches the writer skipping it for null.
                val classStartTime = if (readInt() != 0) {
                    val classStartTimeSize = readInt()
                    arrayListOf<String>().apply {
                        repeat(classStartTimeSize) {
                            this.add(readString())
                        }
                    }
                } else null
                val coverDrawing = readString()
                val storeAddress = readString()
                val lon = readString()
                val lat = readString()
                val distance = if (readInt() != 0) {
                    readDouble()
                } else null
                val storeCoverDrawing = readString()
                val id = readString()
                val name = readString()
                val originalPrice = if (readInt() != 0) {
                    readDouble()
                } else null
                val payType = readInt()
                val paymentPrice = readDouble()
                val playPaiCoin = if (readInt() != 0) {
                    readInt()
                } else null
                val storeName = readString()
                val times = if (readInt() != 0) {
                    val timesSize = readInt()
                    arrayListOf<String>().apply {
                        repeat(timesSize) {
                            add(readString())
                        }
                    }
                } else null
                val introduceDrawing = readString()
                val detailDrawing = readString()
                val vipPrice = if (readInt() != 0) {
                    readDouble()
                } else null
                // The weeks size is read without a presence marker, mirroring the writer.
                val weeksSize = readInt()
                val weeks = arrayListOf<String>().apply {
                    repeat(weeksSize) {
                        add(readString())
                    }
                }
                val listSize = readInt()
                val list = arrayListOf<Lesson>().apply {
                    repeat(listSize) {
                        // Reads lessons one by one from the shared parcel position, so this must
                        // happen before Student is read.
                        add(Lesson.CREATOR.createFromParcel(parcel))
                    }
                }
                val student = Student.CREATOR.createFromParcel(parcel)
                val type = if (readInt() != 0) {
                    readInt()
                } else null
                val time = readString()
                // Arguments follow the constructor's declaration order, not the read order, so
                // they are passed by position from the locals above.
                Course(
                    applicantsNumber, classStartTime, coverDrawing, storeAddress, lon, lat, distance,
                    storeCoverDrawing, id, name, originalPrice, payType, paymentPrice, playPaiCoin, storeName,
                    times, introduceDrawing, detailDrawing, vipPrice, weeks, list, student, type, time
                )
            }
        }

        /**
         * Returns an all-null array that the Parcelable framework fills when it unpacks arrays of
         * Course.
         */
        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }
}
