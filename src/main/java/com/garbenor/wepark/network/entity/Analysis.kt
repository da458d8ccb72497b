/*
 * Serializable record of one question with answer, score and media fields; every property has a
 * default, so it can be built without arguments.
 */
package com.garbenor.wepark.network.entity

import java.io.Serializable

data class Analysis(
    val answer:String = "",
    val answerUrl: String = "",
    val audio: String? = "",
    val img: String? = "",
    val questionsAnswer:String = "",
    val questionsAudio: String? = "",
    val questionsId: Int = 0,
    val questionsImg: String? = "",
    val questionsOptions:String = "",
    val questionsPoints: Int = 0,
    val questionsPrompt:String = "",
    val questionsTitle:String = "",
    val questionsType: Int = 0,
    val remark: String? = "",
    val score: Int? = 0,
    var index:Int = 0,
    val state: Int = 0): Serializable
