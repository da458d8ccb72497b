package com.garbenor.wepark.network.entity

/**
 * An order's detail as the server sends it; the app reads none of its fields.
 */
class Order
