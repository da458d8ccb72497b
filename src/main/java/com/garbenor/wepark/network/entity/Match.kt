/*
 * Match holds one event record and sends it between Android components through a Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order. Nullable Ints and the nested lists are written with a leading 1/0 presence
 * flag so null survives the trip. Student and Stores entries are written one by one with their own
 * writeToParcel and rebuilt with their own CREATOR. statusStr and condition turn integer codes
 * into Chinese display labels.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class Match(
    val age: String,
    val cityName: String?,
    val coverDrawing: String?,
    val storeCoverDrawing: String?,
    val distance: String?,
    val storeName: String?,
    val storeAddress: String?,
    val heat: String?,
    val id: String,
    val imgs: String,
    val introduction: String?,
    val registrationNotes: String?,
    val name: String?,
    val registerCondition: Int?,
    val registerEndTime: String?,
    val startTime: String?,
    val endTime: String?,
    val province: String?,
    val city: String?,
    val address: String?,
    val classPrice: String?,
    val cashPrice: String?,
    val payMoney: String?,
    val playPaiCoin: String?,
    val status: Int?,
    val hasPass: Int,
    val isReal: Int,
    val payType: Int?,
    val participant: List<Student>?,
    val storeInfos: List<Stores>?
) : Parcelable {

    /**
     * Codes 2, 3 and 4 give the in-progress, ended and cancelled labels. Any other value,
     * including null, falls through to the not-started label, so status 1 or null both show "未开始".
     */
    val statusStr get() = if (status == 2) "进行中" else (if (status == 3) "已结束" else (if (status == 4) "已取消" else "未开始"))

    /**
     * Code 2 restricts the event to annual members and 3 to sports-camp members. Every other
     * value, including null, gives the all-users label.
     */
    val condition get() =  if (registerCondition == 2) "仅限年度会员" else (if (registerCondition == 3) "仅限运动营成员" else "全部用户")

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    override fun describeContents() = 0

    /**
     * The write order must match the argument order in createFromParcel exactly. A field added,
     * removed or moved on one side must change on the other as well, or every later read picks up
     * the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(age)
            writeString(cityName)
            writeString(coverDrawing)
            writeString(storeCoverDrawing)
            writeString(distance)
            writeString(storeName)
            writeString(storeAddress)
            writeString(heat)
            writeString(id)
            writeString(imgs)
            writeString(introduction)
            writeString(registrationNotes)
            writeString(name)
            // Writes flag 1 and then the value, or only flag 0 when the value is null. The reader
            // reads the second int only after a non-zero flag.
            if (registerCondition != null) {
                writeInt(1)
                writeInt(registerCondition)
            } else writeInt(0)
            writeString(registerEndTime)
            writeString(startTime)
            writeString(endTime)
            writeString(province)
            writeString(city)
            writeString(address)
            writeString(classPrice)
            writeString(cashPrice)
            writeString(payMoney)
            writeString(playPaiCoin)
            if (status != null) {
                writeInt(1)
                writeInt(status)
            } else writeInt(0)
            // hasPass and isReal are non-null Ints, so they are written bare with no presence
            // flag.
            writeInt(hasPass)
            writeInt(isReal)
            if (payType != null) {
                writeInt(1)
                writeInt(payType)
            } else writeInt(0)
            // The list layout is flag 1, then the size, then each element. A null list writes only
            // 0, and an empty list writes 1 then 0, so it comes back as an empty list rather than
            // null.
            participant?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach { r -> r.writeToParcel(dest, 0) }
            } ?: writeInt(0)
            storeInfos?.let {
                writeInt(1)
                writeInt(it.size)
                storeInfos.forEach { r -> r.writeToParcel(dest, 0) }
            } ?: writeInt(0)
        }
    }

    /**
     * Android looks up a Parcelable's creator through a static field named CREATOR, which is why
     * the companion carries that name.
     */
    companion object CREATOR : Parcelable.Creator<Match> {
        override fun createFromParcel(source: Parcel) = Match(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) source.readInt() else null,
            source.readInt(),
            source.readInt(),
            if (source.readInt() != 0) source.readInt() else null,
            if (source.readInt() != 0) {
                // With l = 3, three Student records are read in sequence from the same parcel.
                // When l is 0 the range 1..0 is empty and no records are read.
                val l = source.readInt()
                ArrayList<Student>(l).apply {
                    (1..l).forEach { add(Student.CREATOR.createFromParcel(source)) }
                }
            } else null,
            if (source.readInt() != 0) {
                val l = source.readInt()
                ArrayList<Stores>(l).apply {
                    (1..l).forEach { add(Stores.CREATOR.createFromParcel(source)) }
                }
            } else null
        )

        /**
         * Gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int) = arrayOfNulls<Match>(size)
    }

    /**
     * Stores describes one store entry. Its defaults let it be built with no arguments, with
     * distance starting at 0.0 and the strings empty.
     */
    data class Stores(
        val address: String = "",
        val distance: Double? = 0.0,
        val name: String = "",
        val storeCoverDrawing: String = "",
        val storeLat: String = "",
        val storeLon: String = ""
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeString(address)
                // Uses the same presence flag as Match's Int fields, followed by a double instead
                // of an int.
                if (distance != null) {
                    writeInt(1)
                    writeDouble(distance)
                } else writeInt(0)
                writeString(name)
                writeString(storeCoverDrawing)
                writeString(storeLat)
                writeString(storeLon)
            }
        }

        companion object CREATOR : Parcelable.Creator<Stores> {
            /**
             * Reads the fields in the order writeToParcel wrote them, and reads the double only
             * when the flag is non-zero.
             */
            override fun createFromParcel(source: Parcel) = Stores(
                source.readString(),
                if (source.readInt() != 0) source.readDouble() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Stores>(size)
        }
    }
}
