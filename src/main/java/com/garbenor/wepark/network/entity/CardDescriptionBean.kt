/*
 * Pairs two non-null remark strings, addUserRemark and selectUserRemark.
 */
package com.garbenor.wepark.network.entity

data class CardDescriptionBean (val addUserRemark:String,
                                val selectUserRemark:String)
