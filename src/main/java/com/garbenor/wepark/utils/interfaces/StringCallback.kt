/*
 * Declares a single-method callback that receives one String result.
 */
package com.garbenor.wepark.utils.interfaces

interface StringCallback {

    fun onResult(rst: String)

}
