package com.garbenor.wepark.network.entity

/**
 * A player found by a scanned code, or an empty team slot (id null or empty) on the referee screen.
 */
data class CodeResultUser(
    var id: String? = null,
    var avatar: String? = null,
    var age: Int? = null,
    var participantType: String? = null
)
