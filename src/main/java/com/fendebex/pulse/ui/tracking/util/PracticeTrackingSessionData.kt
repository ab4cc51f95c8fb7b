/*
 * Builds a flat, immutable snapshot of a PracticeTrackingSession: ids, epoch-millis dates, the
 * auto-start flag, the instrument id and total practice seconds. fromSession reads the session
 * once and fills in gaps. An id is made from the user and the start when there is no objectId. A
 * start-of-day value is derived when startLocalDate is missing. The total comes from
 * TrackingManager, with a fallback to the raw duration. Both fallback and empty totals write
 * MC_PRACTICE log lines that include PracticeSessionDebugLogger's summary.
 */
package com.fendebex.pulse.ui.tracking.util

import android.util.Log
import com.fendebex.pulse.ui.tracking.model.PracticeTrackingSession
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.UUID

data class PracticeTrackingSessionData(
    val objectId: String,
    val userId: String?,
    val startDateMillis: Long?,
    val startLocalDateMillis: Long?,
    val endDateMillis: Long?,
    val isAutoStart: Boolean?,
    val instrumentId: String?,
    val totalTimeSeconds: Int?
) {
    companion object {
        fun fromSession(session: PracticeTrackingSession): PracticeTrackingSessionData {
            val startDateMillis = session.startDate?.time
            val endDateMillis = session.endDate?.time
            val userId = session.user?.objectId
            val totalTimeSeconds = calculateTotalTimeSeconds(session, startDateMillis, endDateMillis)

            return PracticeTrackingSessionData(
                objectId = session.objectId ?: createLocalCacheId(userId, startDateMillis),
                userId = userId,
                startDateMillis = startDateMillis,
                startLocalDateMillis = session.startLocalDate?.time
                    ?: createStartLocalDateMillis(startDateMillis),
                endDateMillis = endDateMillis,
                isAutoStart = session.isAutoStart,
                instrumentId = session.instrumentForUser?.objectId,
                totalTimeSeconds = totalTimeSeconds
            )
        }

        /**
         * For example, user "abc" and start 1000 give "local:abc:1000", and a null user gives
         * "local::1000". The same user and start always give the same id. Without a start, each
         * call gets a new random UUID.
         */
        private fun createLocalCacheId(userId: String?, startDateMillis: Long?): String {
            return if (startDateMillis != null) {
                "local:${userId.orEmpty()}:$startDateMillis"
            } else {
                UUID.randomUUID().toString()
            }
        }

        /**
         * Takes the calendar day in the device zone and stores midnight UTC of that day. For
         * example, 23:30 on day D in UTC−5 is already D+1 in UTC, but the result is still D at
         * 00:00 UTC.
         */
        private fun createStartLocalDateMillis(startDateMillis: Long?): Long? {
            return startDateMillis?.let { millis ->
                Instant.ofEpochMilli(millis)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .atStartOfDay(ZoneOffset.UTC)
                    .toInstant()
                    .toEpochMilli()
            }
        }

        private fun calculateTotalTimeSeconds(
            session: PracticeTrackingSession,
            startDateMillis: Long?,
            endDateMillis: Long?
        ): Int? {
            // The result is null when either date is missing or the end is not after the start.
            if (startDateMillis == null || endDateMillis == null) return null

            val durationInMillis = endDateMillis - startDateMillis
            if (durationInMillis <= 0L) return null

            val events = session.events ?: ArrayList()
            // The value returned here is compared against seconds and stored as seconds.
            val totalPlayTime = TrackingManager.getTotalPracticeTimeWithoutPause(
                events,
                durationInMillis,
                startDateMillis,
                endDateMillis
            ).totalPlayTimeAsLong

            val fallbackTotalPlayTimeInSeconds = durationInMillis / 1000L
            return when {
                // For example, 90,000 ms with no events and a computed 0 falls back to 90. If
                // events exist but compute to 1 or less, the result is null.
                totalPlayTime > 1L -> totalPlayTime.toInt()

                events.isEmpty() && fallbackTotalPlayTimeInSeconds > 1L -> {
                    Log.d(
                        "MC_PRACTICE",
                        "PracticeTrackingLocalStorage.calculateTotalTimeSeconds " +
                            "fallbackToRawDuration id=${session.objectId} " +
                            "sessionDurationMs=$durationInMillis " +
                            "computedTotalSeconds=$totalPlayTime " +
                            PracticeSessionDebugLogger.buildSessionSummary(session)
                    )
                    fallbackTotalPlayTimeInSeconds.toInt()
                }

                else -> {
                    Log.d(
                        "MC_PRACTICE",
                        "PracticeTrackingLocalStorage.calculateTotalTimeSeconds " +
                            "emptyDuration id=${session.objectId} " +
                            "sessionDurationMs=$durationInMillis " +
                            "computedTotalSeconds=$totalPlayTime " +
                            PracticeSessionDebugLogger.buildSessionSummary(session)
                    )
                    null
                }
            }
        }
    }
}
