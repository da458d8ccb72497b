/*
 * Immutable examination entry; defaults let any field be omitted, and only completionTime accepts
 * null.
 */
package com.garbenor.wepark.network.entity

data class TestingRecord(
    val completionTime: String?="",
    val examinationId: Int=0,
    val examinationStudentId: Int=0,
    val gradeName: String="",
    val paperId: Int=0,
    val points: Int=0,
    val score: Int=0,
    val studentId: Int=0,
    val subjectName: String="",
    val time: Int=0
)
