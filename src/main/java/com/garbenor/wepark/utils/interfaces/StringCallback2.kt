/*
 * Declares a functional callback that receives a String result together with two Int values.
 */
package com.garbenor.wepark.utils.interfaces

fun interface StringCallback2 {

    fun onResult(rst: String, type: Int, pos: Int)

}
