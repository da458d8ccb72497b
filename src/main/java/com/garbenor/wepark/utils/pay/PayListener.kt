/*
 * Declares the three outcomes a payment can report: success, cancellation, or error with a
 * message.
 */
package com.garbenor.wepark.utils.pay

interface PayListener {

    fun onPaySuccess()

    fun onPayCancel()

    fun onPayError(msg: String)

}
