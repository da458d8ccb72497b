/*
 * Groups a student's id, name, age and phone with a store's id and name.
 */
package com.garbenor.wepark.network.entity

data class DefaultData(val storeId: String, val storeName: String, val stuAge: Int, val stuId: String, val stuName: String, val stuPhone: String)
