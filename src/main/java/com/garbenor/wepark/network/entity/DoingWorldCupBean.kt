/*
 * Carries a world cup record's blue and red member lists, code, customs, start time, id and name,
 * and lets it pass through a Parcel. Each team is written as a count followed by its members, and
 * CREATOR reads every field back in exactly the write order, so the two methods must change
 * together.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class DoingWorldCupBean(
    val blue: List<Member>,
    val code: String,
    val customs: List<String>,
    val red: List<Member>,
    val startTime: Long,
    val worldCupId: String,
    val name: String
) : Parcelable {


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many Member records to read before reaching
        // code; a prefix of 2 consumes two members.
        parcel.writeInt(blue.size)
        blue.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(code)
        parcel.writeStringList(customs)
        parcel.writeInt(red.size)
        red.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeLong(startTime)
        parcel.writeString(worldCupId)
        parcel.writeString(name)



    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DoingWorldCupBean> {
        override fun createFromParcel(parcel: Parcel): DoingWorldCupBean {
            var blue = arrayListOf<Member>()
            repeat(parcel.readInt()){
                blue.add(Member.createFromParcel(parcel))
            }
            val code = parcel.readString()
            // Reads back the list written by writeStringList, in the same position.
            val customs = parcel.createStringArrayList()
            var red = arrayListOf<Member>()
            repeat(parcel.readInt()){
                red.add(Member.createFromParcel(parcel))
            }
            val startTime = parcel.readLong()
            val worldCupId = parcel.readString()
            val name = parcel.readString()


            // Each !! throws NullPointerException if the parcel yielded null for that string or
            // list.
            return DoingWorldCupBean(blue = blue, code = code!!, customs = customs!!, red = red, startTime = startTime, worldCupId = worldCupId!!,name =name!! )
        }

        override fun newArray(size: Int): Array<DoingWorldCupBean?> {
            return arrayOfNulls(size)
        }
    }

}
