/*
 * Runs a repeating tick on the main thread: start() posts a Runnable that calls the listener's
 * onTick and reposts itself at the next aligned time. This continues until stop() sets the stop
 * flag, removes the pending post and drops the listener. A later start() restores the listener
 * given to the constructor.
 */
package com.fendebex.pulse.utilities

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class SbStopwatch {

    var intervalSecond = 1
    private var listener: SbStopwatchListener?
    private val startListener: SbStopwatchListener?
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Lazy, so one Runnable instance is reused. The runnable getter builds a new object on every
     * read, and removeCallbacks in stop() only cancels the exact instance that was posted.
     */
    private val mTicker by lazy { runnable }
    private var isStopped = false

    constructor(listener: SbStopwatchListener?) {
        this.listener = listener
        this.startListener = listener
    }

    constructor(intervalSecond: Int, listener: SbStopwatchListener?) : this(listener) {
        this.intervalSecond = intervalSecond
    }

    val runnable: Runnable
        get() = Runnable {
            if (isStopped) {
                return@Runnable
            }

            listener?.onTick()
            post()
        }

    fun start() {
        isStopped = false
        listener = startListener
        post()
    }

    private fun post() {

        // Schedules the next tick, aligned to a whole-second boundary of the uptime clock.
        val now = SystemClock.uptimeMillis()
        // Example: uptime 12,345 ms and intervalSecond 2 give 12,345 + (2,000 − 345) = 14,000.
        val next = now + ((intervalSecond * 1_000) - now % 1_000)

        handler.postAtTime(mTicker, next)

    }

    fun stop() {
        isStopped = true
        handler.removeCallbacks(mTicker)
        listener = null
    }

    interface SbStopwatchListener {
        fun onTick()
    }
}
