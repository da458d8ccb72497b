/*
 * Three strings passed as a Parcelable; @Parcelize generates the code that writes and reads the
 * parcel.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RuleModel(
    val deductionAmount: String,
    val conditionalAmount: String,
    val experienceName: String
) : Parcelable
