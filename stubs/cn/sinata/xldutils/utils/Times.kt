// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

const val DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

/** Formats these epoch milliseconds in the device's time zone. */
fun Long.toTime(pattern: String = DEFAULT_TIME_PATTERN): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(this)

@JvmName("toTimeOf")
fun toTime(time: Long, pattern: String = DEFAULT_TIME_PATTERN): String = time.toTime(pattern)

/** Parses this text to epoch milliseconds; 0 when it is null or does not match the pattern. */
fun String?.parserTime(pattern: String = DEFAULT_TIME_PATTERN): Long = try {
    if (this == null) 0L else SimpleDateFormat(pattern, Locale.getDefault()).parse(this)?.time ?: 0L
} catch (e: ParseException) {
    0L
}

@JvmName("parserTimeOf")
fun parserTime(time: String?, pattern: String = DEFAULT_TIME_PATTERN): Long = time.parserTime(pattern)
