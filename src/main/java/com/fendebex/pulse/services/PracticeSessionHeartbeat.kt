package com.fendebex.pulse.services

import android.content.Context
import android.os.SystemClock
import android.util.Log

import com.fendebex.pulse.ui.tracking.util.PracticeSessionActivityUpdates
import com.fendebex.pulse.ui.tracking.util.TrackingManager

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Sends a heartbeat for the current practice tracking session while local
 * tracking is active. The loop checks every [SESSION_CHECK_INTERVAL_MS], and
 * each tick only sends if [HEARTBEAT_INTERVAL_MS] has elapsed since
 * [lastAttemptElapsedMs] for the same user/session pair.
 */
class PracticeSessionHeartbeat(context: Context) {
    companion object {
        /** How often we check whether the heartbeat send is due. */
        private const val SESSION_CHECK_INTERVAL_MS = 30_000L

        /** Minimum real time between actual heartbeat sends. */
        private const val HEARTBEAT_INTERVAL_MS = 300_000L
    }

    private val appContext = context.applicationContext
    private var lastSessionKey: Pair<String?, String?>? = null
    private var lastAttemptElapsedMs: Long = 0L

    suspend fun run() {
        while (coroutineContext.isActive) {
            try {
                // A failing tick is logged and the loop keeps going; cancellation still ends it
                // through delay.
                tick()
            } catch (e: Exception) {
                // Only the exception type is logged.
                Log.w("MC_PRACTICE", "heartbeat tickFailed type=${e::class.java.simpleName}")
            }
            delay(SESSION_CHECK_INTERVAL_MS)
        }
    }

    /**
     * Reads the current session on every tick and sends a heartbeat unless the
     * same user/session pair was attempted within [HEARTBEAT_INTERVAL_MS].
     */
    private fun tick() {
        val session = PracticeSessionActivityUpdates.currentSession()
        val sessionId = session?.objectId
        if (session == null || sessionId == null || !TrackingManager.getLocalTrackingSessionStatus(appContext)) {
            // Resetting the key means a session that resumes sends on its next tick.
            lastSessionKey = null
            return
        }
        val userId = session.getParseObject("user")?.objectId

        val currentKey = userId to sessionId
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes.
        val now = SystemClock.elapsedRealtime()
        // With 30 s checks and a 300 s interval, sends to the same pair are 300–330 s apart, e.g.
        // last at 0 s, next at the 300 s tick.
        if (currentKey == lastSessionKey && now - lastAttemptElapsedMs < HEARTBEAT_INTERVAL_MS) return

        lastSessionKey = currentKey
        // The time is set before sending, so a failed send still waits the full interval.
        lastAttemptElapsedMs = now
        PracticeSessionActivityUpdates.sendHeartbeat(appContext, session)
    }
}
