/*
 * Coalesces send callbacks on the main looper. The first submit schedules a dispatch, and any
 * later submits before it fires only replace the stored callback. The dispatch then runs the
 * newest callback and records when it ran.
 */
package com.fendebex.pulse.services

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.lang.Runnable
import kotlin.ranges.coerceAtLeast

/**
 * Throttles BPM changes so only the latest value in each 100 ms window is sent
 * to the wearable.
 */
class WearableBpmThrottler {

    private val handler = Handler(Looper.getMainLooper())

    private var lastSendUptime: Long? = null
    private var pendingSend: (() -> Unit)? = null

    private val dispatchPending = Runnable {
        val send = pendingSend
        pendingSend = null
        if (send != null) {
            lastSendUptime = SystemClock.uptimeMillis()
            send()
        }
    }

    fun submit(send: () -> Unit) {
        val hadPending = pendingSend != null
        pendingSend = send
        if (hadPending) {
            return
        }

        val now = SystemClock.uptimeMillis()
        // Example: a last send at 1000 ms uptime with now at 1030 gives a 70 ms wait. Now at 1200
        // gives -100, which is raised to 0. No previous send also gives 0.
        val delay = lastSendUptime?.let { previous ->
            (INTERVAL_MILLIS - (now - previous)).coerceAtLeast(0L)
        } ?: 0L
        handler.postDelayed(dispatchPending, delay)
    }

    fun cancel() {
        handler.removeCallbacks(dispatchPending)
        pendingSend = null
    }

    /**
     * Runs any pending callback at once; if nothing is pending it does nothing and the last-send
     * time stays the same.
     */
    fun flush() {
        handler.removeCallbacks(dispatchPending)
        dispatchPending.run()
    }

    private companion object {
        const val INTERVAL_MILLIS = 100L
    }
}
