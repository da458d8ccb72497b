/*
 * Holds one message entry; every field has a default, so it can be built with no arguments, and
 * only read is mutable.
 */
package com.garbenor.wepark.network.entity

data class Msg (
        val content:String = "",
        val questionName:String = "",
        val insertTime:String = "",
        val text:String = "",
        val noticeId:Int = 0,
        val questionnaireUserId:Int = 0,
        val questionId:Int = 0,
        val noticeUserId:Int = 0,
        var read:Int = 0,
        val title:String = "",
        val type:Int = 0
)
