/*
 * Maps numeric grade codes to Chinese display names, with 1 through 15 running from kindergarten
 * to senior high and DEFAULT as code 0.
 */
package com.garbenor.wepark.network.entity

enum class Grade(private val ID: Int, private val NAME: String) {
    DEFAULT(0, ""),

    KINDERGARTEN1(1, "小班"),
    KINDERGARTEN2(2, "中班"),
    KINDERGARTEN3(3, "大班"),

    GRADE1(4, "一年级"),
    GRADE2(5, "二年级"),
    GRADE3(6, "三年级"),
    GRADE4(7, "四年级"),
    GRADE5(8, "五年级"),
    GRADE6(9, "六年级"),

    GRADE7(10, "初一"),
    GRADE8(11, "初二"),
    GRADE9(12, "初三"),

    SENSOR1(13, "高一"),
    SENSOR2(14, "高二"),
    SENSOR3(15, "高三"),;

    fun getID() = this.ID
    fun getNAME() = this.NAME

    companion object {
        /**
         * Scans every constant in turn. An id with no match, such as 99, returns DEFAULT's name.
         */
        fun getName(id: Int): String {
            values().forEach {
                if (it.getID() == id)
                    return it.getNAME()
            }
            return DEFAULT.getNAME()
        }
    }
}
