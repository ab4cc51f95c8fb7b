/*
 * Turns the tracking session kept by TrackingManager into a TrackingPillUiState, either once
 * through snapshot or as a flow that re-reads it every second. snapshot reads elapsed time without
 * pauses and the goal in minutes, picks one status by priority, then derives progress. The flow
 * drops consecutive equal states, so collectors only see changes.
 */
package com.fendebex.pulse.ui.navigation

import android.content.Context
import com.fendebex.pulse.ui.tracking.util.PracticeSessionsDataUtil
import com.fendebex.pulse.ui.tracking.util.TrackingManager
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

object TrackingPillStateSource {
    private const val TRACKING_PILL_TICK_MILLIS = 1_000L
    private const val MILLIS_PER_MINUTE = 60_000L

    fun states(context: Context): Flow<TrackingPillUiState> {
        val appContext = context.applicationContext
        // Polls the tracking state once per tick while the collector is active.
        return flow {
            while (currentCoroutineContext().isActive) {
                emit(snapshot(appContext))
                delay(TRACKING_PILL_TICK_MILLIS)
            }
        }.distinctUntilChanged()
    }

    fun snapshot(context: Context): TrackingPillUiState {
        val isTracking = TrackingManager.isTrackingGoingOn(context)
        val hasPersistedTrackingSession = TrackingManager.hasPersistedTrackingSession(context)
        // With neither a live nor a persisted session, it returns Inactive before any time is
        // read.
        if (!isTracking && !hasPersistedTrackingSession) {
            return TrackingPillUiState.Inactive
        }

        val elapsedDurationMillis = TrackingManager
            .getTrackingPassedTimeWithoutPauseTime(context, true)
            .coerceAtLeast(0L)
        // A goal of zero or less counts as no goal, leaving progress null and GOAL_REACHED
        // unreachable.
        val plannedMinutes = TrackingManager
            .getTrackingGoalSession(context)
            .takeIf { it > 0 }
            ?.toLong()
        val plannedDurationMillis = plannedMinutes?.let { it * MILLIS_PER_MINUTE }
        // For example, 90,000 ms against a 2-minute goal (120,000 ms) gives 0.75, and overtime
        // clamps to 1.
        val rawProgress = plannedDurationMillis?.let { plannedDuration ->
            (elapsedDurationMillis.toFloat() / plannedDuration.toFloat()).coerceIn(0f, 1f)
        }
        val sessionLimitReached = PracticeSessionsDataUtil.isSessionMaxDurationReached(
            elapsedDurationMillis
        )
        // Forgotten sessions only show while tracking is live and the limit is not reached.
        val forgottenSessionVisible =
            isTracking && !sessionLimitReached && TrackingManager.isAnyForgottenSessionThere()
        // The first matching branch wins, so a paused session past its goal stays PAUSED.
        val status = when {
            sessionLimitReached -> TrackingPillStatus.LIMIT_REACHED
            forgottenSessionVisible -> TrackingPillStatus.FORGOTTEN
            TrackingManager.isTrackingPaused(context) -> TrackingPillStatus.PAUSED
            plannedDurationMillis != null && elapsedDurationMillis >= plannedDurationMillis ->
                TrackingPillStatus.GOAL_REACHED

            else -> TrackingPillStatus.ACTIVE
        }
        // Only the reported time is capped; the status above used the uncapped value.
        val boundedElapsedDurationMillis = elapsedDurationMillis.coerceAtMost(
            PracticeSessionsDataUtil.maxLimitForSession.toLong()
        )
        // These three statuses show a full bar, while ACTIVE and PAUSED keep the raw ratio.
        val progress = when (status) {
            TrackingPillStatus.GOAL_REACHED,
            TrackingPillStatus.FORGOTTEN,
            TrackingPillStatus.LIMIT_REACHED -> 1f

            else -> rawProgress
        }

        return TrackingPillUiState(
            status = status,
            elapsedDurationMillis = boundedElapsedDurationMillis,
            progress = progress
        )
    }
}
