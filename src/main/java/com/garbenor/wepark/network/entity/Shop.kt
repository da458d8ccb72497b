/*
 * Carries one store's distance, coordinates, address, image and name, and implements Parcelable so
 * it can be passed through an Intent or Bundle; writeToParcel and the CREATOR companion must keep
 * the same field order.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class Shop(val distance: String?,
                val latitude: Double,
                val longitude: Double,
                val storeAddr: String,
                val storeId: String,
                val storeImg: String,
                val storeName: String
) : Parcelable{
    /**
     * Writes fields in declaration order; createFromParcel reads them back by position, so
     * reordering either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(distance)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(storeAddr)
        parcel.writeString(storeId)
        parcel.writeString(storeImg)
        parcel.writeString(storeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a Parcelable's factory by that field name.
     */
    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
