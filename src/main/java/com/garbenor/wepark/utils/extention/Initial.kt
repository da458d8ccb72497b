package com.garbenor.wepark.utils.extention

import com.github.promeg.pinyinhelper.Pinyin

/**
 * The index letter of a name, upper case: the first letter of the pinyin of its first character
 * ("北京" gives "B"). Names starting with 重庆 give "C" (the lookup reads 重 as "zhong"), as in
 * OpenCityAdapter. A name that does not start with a letter A-Z, or is empty, gives "#".
 */
fun String.getInitial(): String {
    // Checked before the lookup, which would give "Z" for 重.
    if (startsWith("重庆")) return "C"
    val first = firstOrNull() ?: return "#"
    // A pinyin that comes back empty gives "#".
    val letter = Pinyin.toPinyin(first).firstOrNull()?.uppercaseChar() ?: return "#"
    // Only A-Z counts; digits, symbols and other results give "#".
    return if (letter in 'A'..'Z') letter.toString() else "#"
}

/** The same as name.getInitial(). */
@JvmName("getInitialOf")
fun getInitial(name: String): String = name.getInitial()
