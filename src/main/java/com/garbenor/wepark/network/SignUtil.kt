package com.garbenor.wepark.network

import java.security.MessageDigest

/**
 * Signs a request's form fields: the fields sorted by name, joined as name=value with "&", then
 * MD5 in upper-case hex.
 */
object SignUtil {
    fun getSign(params: HashMap<String, Any>): String? {
        // Sorting by key makes the text independent of HashMap order. For example, {b=2, a=1}
        // gives "a=1&b=2".
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02X".format(it) }
    }
}
