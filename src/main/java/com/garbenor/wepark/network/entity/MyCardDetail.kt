/*
 * Holds one card's details: its end time, QR code text and linked students.
 */
package com.garbenor.wepark.network.entity

data class MyCardDetail(
        val cardId: Int,
        val endTime: String,
        val huiminCard: HuiminCard,
        val introduce: String,
        val qrCode: String,
        val studentName: String,
        val studentList: List<Student>
)
