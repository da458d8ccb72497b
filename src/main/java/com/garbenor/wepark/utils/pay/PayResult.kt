package com.garbenor.wepark.utils.pay

/**
 * Alipay's result string, `resultStatus={9000};memo={...};result={...}`, split into its parts.
 * resultStatus: 9000 paid, 8000 waiting for confirmation, 6001 cancelled, anything else failed.
 * A part that is missing is left empty.
 */
class PayResult(raw: String) {

    val resultStatus: String
    val memo: String
    val result: String

    init {
        // Each value runs from its "key={" to the next key (or the end), so braces and ';' inside
        // a value (the result may be JSON) stay in it.
        val keys = Regex("(resultStatus|memo|result)=\\{").findAll(raw).toList()
        val values = HashMap<String, String>()
        // A key that appears twice keeps its last value.
        keys.forEachIndexed { i, match ->
            val end = if (i + 1 < keys.size) keys[i + 1].range.first else raw.length
            // "resultStatus={9000};memo={};result={{"a":1}}" gives resultStatus "9000", memo ""
            // and result {"a":1}.
            values[match.groupValues[1]] = raw.substring(match.range.last + 1, end)
                .trimEnd().removeSuffix(";").removeSuffix("}")
        }
        resultStatus = values["resultStatus"] ?: ""
        memo = values["memo"] ?: ""
        result = values["result"] ?: ""
    }

    /**
     * Rebuilds the format the constructor reads.
     */
    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
