package com.garbenor.wepark.utils.event

/**
 * An EventBus message with a code and a value (for example 7 with the id of a cancelled booking).
 */
class InfoEvent(val code: Int, val info: Any?)
