/*
 * Holds an exam's ids, paper type, question list and timing, and can be written with Java
 * serialization.
 */
package com.garbenor.wepark.network.entity

import java.io.Serializable

data class Exam(
    val examinationId: Int = 0,
    val examinationStudentId: Int = 0,
    val paperId: Int = 0,
    val paperType: Int = 0, //0旧数据模式，没有填空题 1新试卷模式
    val testQuestionList: List<Question> = listOf(),
    val endTime: Long = 0,
    val time: Int = 0
) : Serializable
