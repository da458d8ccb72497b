/*
 * Holds one evaluation entry: comTime, contents, headImg, stuName and a mutable list of image
 * strings.
 */
package com.garbenor.wepark.network.entity

data class Evaluation(val comTime: String, val contents: String, val headImg: String, val imgs: MutableList<String>, val stuName: String)
