/*
 * Lets a course count, id and name travel inside Android Parcels: writeToParcel flattens them, and
 * the CREATOR field rebuilds them.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class PayCourse(
    val courseNum: Int,
    val id: Long,
    val name: String
):Parcelable{
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.apply {
          writeInt(courseNum)
          writeLong(id)
          writeString(name)
      }
    }

    companion object{
        @JvmField val CREATOR:Parcelable.Creator<PayCourse> = Creator()
    }
    class Creator :Parcelable.Creator<PayCourse>{
        override fun createFromParcel(source: Parcel): PayCourse {
            return source.run {
                // Reads Int, Long, String in the same order writeToParcel wrote them; reordering
                // only one side misreads every field.
                PayCourse(readInt(), readLong(), readString()!!)
            }

        }

        override fun newArray(size: Int): Array<PayCourse?> {
          return arrayOfNulls(size)
        }

    }
}
