// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.data

/**
 * The server's envelope: code 200 is success, msg is the server's message, data the payload.
 * Covariant, so that a ResultDataSubscriber<Any> can take any call's answer.
 */
class ResultData<out T>(val code: Int = 0, val msg: String? = null, val data: T? = null)
