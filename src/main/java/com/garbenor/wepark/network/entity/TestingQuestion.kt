/*
 * Describes one test question and makes it Parcelable by hand. CREATOR rebuilds instances through
 * the Parcel constructor, which reads back what writeToParcel wrote.
 */
package com.garbenor.wepark.network.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Only answer and answerUrl are var, so they can be set after construction; every other field is
 * fixed.
 */
data class TestingQuestion(
    val paperId: Int = 0,
    val questionAudio: String? = "",
    var answer: String? = "",
    var answerUrl: String? = "",
    val questionId: Int = 0,
    val questionImg: String? = "",
    val questionOptions: String = "",
    val questionPrompt: String = "",
    val questionScore: Int = 0,
    val questionTitle: String = "",
    val questionType: Int = 0,
    val testQuestionId: Int = 0
):Parcelable {
    /**
     * A null string read from the parcel becomes an empty string, so a null questionAudio, answer,
     * answerUrl or questionImg arrives as "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString()?: "",
        parcel.readString()?: "",
        parcel.readInt(),
        parcel.readString()?: "",
        parcel.readString()?: "",
        parcel.readString()?: "",
        parcel.readInt(),
        parcel.readString()?: "",
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * The write order must match the constructor's read order exactly, because a mismatch shifts
     * every later value into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(paperId)
        parcel.writeString(questionAudio)
        parcel.writeString(answer)
        parcel.writeString(answerUrl)
        parcel.writeInt(questionId)
        parcel.writeString(questionImg)
        parcel.writeString(questionOptions)
        parcel.writeString(questionPrompt)
        parcel.writeInt(questionScore)
        parcel.writeString(questionTitle)
        parcel.writeInt(questionType)
        parcel.writeInt(testQuestionId)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TestingQuestion> {
        override fun createFromParcel(parcel: Parcel): TestingQuestion {
            return TestingQuestion(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as the Creator contract expects.
         */
        override fun newArray(size: Int): Array<TestingQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
