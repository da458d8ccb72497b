package com.garbenor.wepark.utils.event

/**
 * An EventBus message that carries only a code saying what happened (for example 16: show the
 * card tab, 3: refresh after a payment).
 */
class EmptyEvent(val code: Int)
