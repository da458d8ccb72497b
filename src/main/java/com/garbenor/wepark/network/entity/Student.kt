/*
 * Holds a student's profile as nullable fields and makes it Parcelable, so it can be passed
 * between Android components in an Intent or Bundle. writeToParcel writes the fields in
 * constructor order. The Parcel constructor, reached through CREATOR.createFromParcel, reads them
 * back in that same order, so both lists must change together. Strings go through
 * writeString/readString, which carry null on their own.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property defaults to null, so Student() builds an empty record and any field may be
 * missing. Look-alike pairs such as idcard and idCard, or height and stuHeight, are separate
 * properties, and each is parceled on its own.
 */
data class Student(
    var birthday: String? = null,
    var avatar: String? = null,
    var isNot: Int? = null,
    var gender: Int? = null,
    var stuAge: Int? = null,
    var isPre: Int? = null,
    var isStudent: Int? = null,
    var stuHeight: Double? = null,
    var height: String? = null,
    var weight: String? = null,
    var stuId: String? = null,
    var stuName: String? = null,
    var stuHeadImg: String? = null,
    var headImg: String? = null,
    var stuWeight: Double? = null,
    var id: String? = null,
    var name: String? = null,
    var phone: String? = null,
    var idcard: String? = null,
    var idCard: String? = null,
    var stuPhone: String? = null,
    var age: Int? = null,
    var sex: Int? = null
) : Parcelable {
    /**
     * Each nullable number first reads a flag int. A non-zero flag means the next slot holds the
     * value, and zero means null with nothing more read. For example, gender = 2 is stored as 1
     * then 2, while gender = null is stored as just 0. Dropping a flag read would shift every
     * later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable numbers are written as a presence flag followed by the value
        parcel.writeString(birthday)
        parcel.writeString(avatar)
        isNot?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        gender?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        stuAge?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isPre?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isStudent?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // Doubles use the same int flag, but the value goes through writeDouble to match
        // readDouble on the read side.
        stuHeight?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(height)
        parcel.writeString(weight)
        parcel.writeString(stuId)
        parcel.writeString(stuName)
        parcel.writeString(stuHeadImg)
        parcel.writeString(headImg)
        stuWeight?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(idcard)
        parcel.writeString(idCard)
        parcel.writeString(stuPhone)
        age?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        sex?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Student> {
        override fun createFromParcel(parcel: Parcel): Student {
            return Student(parcel)
        }

        /**
         * Gives a null-filled array of the requested size, used when a Parcel holds an array of
         * Student.
         */
        override fun newArray(size: Int): Array<Student?> {
            return arrayOfNulls(size)
        }
    }
}
