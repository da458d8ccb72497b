/*
 * Card data holder where only qrCode may be null and three fields are mutable.
 */
package com.garbenor.wepark.network.entity

data class Card(
        val cover: String,
        val huiminName: String,
        var qrCode: String?,
        var endTime: String,
        var studentName: String,
        val id: String,
        val isBuy: Int)
