/*
 * Formats debug log lines for practice sessions and works out a session's active seconds: the
 * whole seconds between start and end, minus the seconds spent paused, as rebuilt from the
 * session's event pairs. logSessions logs a count and then hands each kept session to logSession,
 * which prints buildSessionSummary. getListComputedSeconds joins getRawDateSeconds and
 * getPauseSeconds, and the summary and the list filter both use it. The object keeps no state
 * between calls, only constants.
 */
package com.fendebex.pulse.ui.tracking.util

import android.util.Log
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession

object PracticeSessionDebugLogger {
    private const val TAG = "MC_PRACTICE"

    /**
     * These codes match the converter's mapping, where PRACTICE_PAUSE becomes 1 and
     * PRACTICE_CONTINUE becomes 2.
     */
    private const val PRACTICE_PAUSE = 1
    private const val PRACTICE_CONTINUE = 2

    fun logSession(source: String, session: PracticeTrackingSession?, extra: String? = null) {
        if (session == null) {
            Log.d(TAG, "$source session=null ${extra.orEmpty()}")
            return
        }

        Log.d(TAG, "$source ${buildSessionSummary(session)} ${extra.orEmpty()}")
    }

    fun logSessions(source: String, sessions: List<PracticeTrackingSession>, extra: String? = null) {
        Log.d(TAG, "$source count=${sessions.size} ${extra.orEmpty()}")
        sessions.forEach { session ->
            val listComputedSeconds = getListComputedSeconds(session)
            val rawDateSeconds = getRawDateSeconds(session)

            // Short sessions with a positive computed duration are not logged individually
            if (listComputedSeconds > 1 && rawDateSeconds < 60) {
                // For example, a 45 s session with 10 s paused computes to 35, so it is skipped. A
                // session of 60 s or more, or one computing to 1 or less (such as one with no end
                // date), is still logged.
                return@forEach
            }

            logSession(
                source = "$source item",
                session = session,
                extra = "computedListSeconds=$listComputedSeconds"
            )
        }
    }

    fun buildSessionSummary(session: PracticeTrackingSession): String {
        val events = session.events
        // A missing or non-numeric "duration" gives null through the safe cast, and runCatching
        // also turns a throwing lookup into null.
        val serverDuration = runCatching { (session.get("duration") as? Number)?.toLong() }.getOrNull()
        val rawDateSeconds = getRawDateSeconds(session)
        val pauseSeconds = getPauseSeconds(session, events)
        val listComputedSeconds = getListComputedSeconds(session)

        return buildString {
            append("id=${session.objectId}")
            append(" startMs=${session.startDate.time}")
            append(" endMs=${session.endDate?.time}")
            append(" rawDateSeconds=$rawDateSeconds")
            append(" serverDuration=$serverDuration")
            append(" eventsCount=${events?.size ?: 0}")
            append(" firstEvent=${events?.firstOrNull()}")
            append(" lastEvent=${events?.lastOrNull()}")
            append(" pauseSeconds=$pauseSeconds")
            append(" computedListSeconds=$listComputedSeconds")
        }
    }

    /**
     * For example, a 300 s session with a pause at 120 s and a continue at 180 s gives 300 − 60 =
     * 240.
     */
    fun getListComputedSeconds(session: PracticeTrackingSession): Long {
        val rawDateSeconds = getRawDateSeconds(session)
        val pauseSeconds = getPauseSeconds(session, session.events)
        return rawDateSeconds - pauseSeconds
    }

    private fun getRawDateSeconds(session: PracticeTrackingSession): Long {
        // With no end date the result is 0. Integer division drops partial seconds.
        val endDate = session.endDate ?: return 0L
        return (endDate.time - session.startDate.time) / 1000L
    }

    private fun getPauseSeconds(
        session: PracticeTrackingSession,
        events: ArrayList<List<Int>>?
    ): Long {
        if (events.isNullOrEmpty()) {
            return 0L
        }

        val startSeconds = session.startDate.time / 1000L
        val endSeconds = session.endDate?.time?.div(1000L) ?: return 0L
        // coerceIn below throws when its minimum exceeds its maximum, so a reversed range returns
        // 0 first.
        if (startSeconds > endSeconds) {
            return 0L
        }

        var pauseSeconds = 0L
        val pauses = mutableListOf<Int>()

        // Each event is [type, timestampSeconds]; timestamps are clamped to the session range
        events.forEach { event ->
            val type = event.getOrNull(0) ?: return@forEach
            // Events with fewer than two elements are skipped. A pause stamped before the start
            // counts from the start, and a continue after the end counts as the end.
            val timestamp = event.getOrNull(1)?.toLong()?.coerceIn(startSeconds, endSeconds)?.toInt()
                ?: return@forEach

            // All other types are ignored here, including the metronome and learn codes.
            when (type) {
                PRACTICE_PAUSE -> pauses.add(timestamp)
                PRACTICE_CONTINUE -> {
                    // Every pause opened since the last continue is measured up to this continue.
                    // Pauses still open when the events run out add nothing.
                    pauses.forEach { pause ->
                        pauseSeconds += (timestamp - pause).toLong()
                    }
                    // Clearing here keeps a later continue from counting the same pause again.
                    pauses.clear()
                }
            }
        }

        return pauseSeconds
    }
}
