/*
 * Immutable user profile record; every field is non-null, and needChange and isVip are integers.
 */
package com.garbenor.wepark.network.entity

data class UserInfo(
    val address: String,
    val birthday: String,
    val userId: String,
    val memberLifespan: String,
    val sex: String,
    val userImage: String,
    val userName: String,
    val needChange: Int,
    val isVip: Int,
    val userPhone: String
)
