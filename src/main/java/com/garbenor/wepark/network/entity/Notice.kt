/*
 * Holds the fields of a question and its notice, each kept as text.
 */
package com.garbenor.wepark.network.entity

data class Notice(
    val quesId: String,
    val quesTime: String,
    val quesTitle: String,
    val noticeContents: String,
    val quesContents: String,
    val noticeId: String,
    val noticeTime: String,
    val noticeTitle: String
)
