package com.garbenor.wepark.utils.extention

import android.os.SystemClock
import android.view.View

/** Clicks closer together than this (ms) count as one. */
private const val CLICK_INTERVAL = 500L

/**
 * Sets a click listener that runs action on a click and ignores further clicks on this view
 * within CLICK_INTERVAL of the last one that ran (no double submits, no screen opened twice).
 */
fun View.clickDelay(action: () -> Unit) {
    // Each call keeps its own last, so every view has its own timer.
    var last = 0L
    setOnClickListener {
        // elapsedRealtime does not jump when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        // The 0 check lets the very first click through whatever the clock reads.
        if (last == 0L || now - last >= CLICK_INTERVAL) {
            last = now
            action()
        }
    }
}

/** The same as view.clickDelay(action). */
@JvmName("clickDelayOn")
fun clickDelay(view: View, action: () -> Unit) = view.clickDelay(action)
