package com.fendebex.pulse.ui.metronome

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Metronome UI callbacks run on the main thread. Logout may post [notifyLogoutClearMetronomeLoad]
 * before/after the callback is registered; [pendingMetronomeLoadClearAfterLogout] buffers that
 * until [takePendingMetronomeLoadClearAfterLogout] consumes it. While a clear callback is
 * registered, pending is not set.
 */
object MetronomeLogoutUiSync {
    private val mainHandler = Handler(Looper.getMainLooper())

    private var onLogoutClear: Runnable? = null

    private val pendingMetronomeLoadClearAfterLogout = AtomicBoolean(false)

    @JvmStatic
    fun register(runnable: Runnable) {
        onLogoutClear = runnable
    }

    @JvmStatic
    fun unregister() {
        onLogoutClear = null
    }

    /** Consumes the pending flag (once) if logout requested a clear before UI was ready. */
    @JvmStatic
    fun takePendingMetronomeLoadClearAfterLogout(): Boolean {
        return pendingMetronomeLoadClearAfterLogout.getAndSet(false)
    }

    @JvmStatic
    fun notifyLogoutClearMetronomeLoad() {
        // Posting to the main looper orders this check after any main-thread register/unregister,
        // so exactly one of the callback or the flag takes effect.
        mainHandler.post {
            val cb = onLogoutClear
            if (cb != null) {
                // Clears a stale flag so a later take does not repeat a clear that just ran.
                pendingMetronomeLoadClearAfterLogout.set(false)
                cb.run()
            } else {
                // No UI is registered yet. The request waits until
                // takePendingMetronomeLoadClearAfterLogout consumes it once.
                pendingMetronomeLoadClearAfterLogout.set(true)
            }
        }
    }
}
