package com.garbenor.wepark.network.entity

import java.io.Serializable

/**
 * 考试结果 试题保存列表
 */

data class Question (
    val audio:String="",

    val coursesubjectsId: Int =0,
    val gradeId: Int =0,
    val id: Int =0,
    val spaceNum: Int =0,
    val points: Int =0,
    val img: String="",
    var isAnswer: Int = 0, //1为未答题 2答对 3答错
    val options: String="",
    val prompt: String="",
    val title: String ="",
    var answerUrl: String?="",
    var answer: String?="",
    val type: Int =0
):Serializable
