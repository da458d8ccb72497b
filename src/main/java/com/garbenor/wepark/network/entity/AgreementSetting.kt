/*
 * Holds an agreement's content and name and makes them Parcelable by writing and reading both
 * strings in the same order.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

data class AgreementSetting(
        val agreementContent:String,
        val agreementName:String):Parcelable{
    override fun describeContents(): Int {
         return 0}

    override fun writeToParcel(parcel: Parcel,flags: Int){
        parcel.writeString(agreementContent)
        parcel.writeString(agreementName)}

    companion object CREATOR:Parcelable.Creator<AgreementSetting>{
        override fun createFromParcel(parcel: Parcel): AgreementSetting {
            // Reads back in write order, content then name; the !! throws if either string was
            // read as null.
            return AgreementSetting(parcel.readString()!!,parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AgreementSetting?> {
            return arrayOfNulls(size)
        }

    }
}
