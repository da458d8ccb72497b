/*
 * Holds one submitted answer to a test question, as nullable text and a nullable URL.
 */
package com.garbenor.wepark.network.entity

data class TestingAnswer(
    val testQuestionId: Int,
    val questionId: Int,
    val answer: String?,
    val answerUrl: String?
)
