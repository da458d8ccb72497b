/*
 * Summarises one exam record with its names, ids, paper mode, question count, score and score
 * rate; every field has a default, so ExamRecord() builds an empty record.
 */
package com.garbenor.wepark.network.entity

/**
 * Unlike Exam and ExamResult, it is not Serializable.
 */
data class ExamRecord(
    val completionTime: String = "",
    val examName: String = "",
    val examType: Int = 0,
    val examinationId: Int = 0,
    val examinationStudentId: Int = 0,
    val gradeName: String = "",
    val paperId: Int = 0,
    val paperType: Int = 0,// 0是老模式 1是新模式
    val points: Double = 0.0, //得分率
    val questionsNum: Int = 0, //总题数
    val scoreNum: Double = 0.0, //分数
    val subjectName: String = ""
)
