// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale

/** The MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** A mainland mobile number: 11 digits starting with 1. */
fun String.isValidPhone(): Boolean = matches(Regex("1\\d{10}"))

private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
private const val ID_CHECKS = "10X98765432"

/**
 * An 18-character resident ID number: 17 digits (the 7th to 14th a real birth date yyyyMMdd)
 * and the check character of GB 11643 (a digit or X).
 */
fun String.isValidIdCard(): Boolean {
    val id = uppercase(Locale.ROOT)
    if (!id.matches(Regex("\\d{17}[\\dX]"))) return false
    val birth = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }
    try {
        birth.parse(id.substring(6, 14))
    } catch (e: Exception) {
        return false
    }
    val sum = (0 until 17).sumOf { (id[it] - '0') * ID_WEIGHTS[it] }
    return id[17] == ID_CHECKS[sum % 11]
}

/** The member as text (a string member's value, another element's JSON); null when absent or null. */
fun JsonObject.optString(key: String): String? {
    val element = get(key) ?: return null
    return when {
        element.isJsonNull -> null
        element.isJsonPrimitive -> element.asString
        else -> element.toString()
    }
}
