package com.garbenor.wepark.network.entity

/**
 * Groups a store's full detail (address, phone, hours, optional images, description and
 * coordinates) with its course and venue lists.
 */
data class ShopDetail(
        val courseVoList: List<CourseVo>,
        val images: List<String>?,
        val storeAddress: String,
        val storeId: Int,
        val storeInfo: String?,
        val lat: Double?,
        val lon: Double?,
        val phone: String,
        val storeName: String,
        val storeTime: String,
        val venueList: List<Venue>
)
