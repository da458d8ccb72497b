/*
 * Carries a member's age, avatar and name, and lets Android pass it in a Parcel through the
 * hand-written Parcelable methods below.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *成员

 */
data class Member(
        val age: Int,
        val avatar: String?,
        val userName: String?
) :Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(age)
        parcel.writeString(avatar)
        parcel.writeString(userName)
    }

    companion object CREATOR : Parcelable.Creator<Member> {
        override fun createFromParcel(parcel: Parcel): Member {
            // Reads in the same order writeToParcel writes, the int first, then avatar, then
            // userName; swapping the reads would mix up the fields.
            return Member(parcel.readInt(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Member?> {
            return arrayOfNulls(size)
        }
    }
}
