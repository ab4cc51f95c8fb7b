/*
 * Coalesces refresh requests onto the main thread for one installed handler. At most one post is
 * pending at a time, and it runs the handler only if that handler is still installed.
 */
package com.fendebex.pulse.services

import android.os.Handler
import android.os.Looper

internal object NordicMediaSessionBridge {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val refreshLock = Any()
    @Volatile private var refreshHandler: (() -> Unit)? = null
    private var refreshPosted = false

    fun install(handler: () -> Unit) {
        synchronized(refreshLock) {
            // Dropping every queued post on this Handler means a refresh already queued for the
            // previous handler never runs.
            mainHandler.removeCallbacksAndMessages(null)
            refreshPosted = false
            refreshHandler = handler
        }
    }

    fun clear(handler: (() -> Unit)?) {
        synchronized(refreshLock) {
            if (handler != null && refreshHandler === handler) {
                refreshHandler = null
                refreshPosted = false
                mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    fun requestRefresh() {
        val handler = refreshHandler ?: return
        synchronized(refreshLock) {
            // A request made while one is already queued is absorbed by it.
            if (refreshPosted) return@requestRefresh
            refreshPosted = true
        }
        mainHandler.post {
            synchronized(refreshLock) {
                // The flag is reset before handler() runs, so a request made during the handler
                // queues a new refresh.
                refreshPosted = false
            }
            if (refreshHandler === handler) {
                handler()
            }
        }
    }
}
