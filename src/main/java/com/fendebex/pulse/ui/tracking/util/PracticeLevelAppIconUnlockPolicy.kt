/*
 * Decides when the practice level first reaches a higher ten-level band, so that an app-icon
 * unlock is reported once per band. In production, captureCurrentBand stores the band ceiling for
 * the registered user. markProductionEvaluationPending keeps that marker from being overwritten,
 * and consumeNewlyUnlockedLevel returns the level once when the ceiling rose, then clears the
 * pending flag. The level comes from the cached practice minutes in
 * TrackingManager.personalHighScore, so capture and consume do nothing until that has been
 * fetched. In debuggable builds with fast unlock enabled, production state is bypassed and a
 * stored debug level steps through 10, 20 and so on up to 100, one step per consume.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.home.v4.model.practice.PracticeLevelCalculator

object PracticeLevelAppIconUnlockPolicy {
    private const val DEBUG_FAST_UNLOCK_ENABLED = "debug-fast-app-icon-unlock-enabled"
    private const val DEBUG_FAST_UNLOCK_LEVEL = "debug-fast-app-icon-unlock-level"
    private const val PRODUCTION_MARKER_PREFIX = "appIconUnlockedMaxLevel-"
    private const val PRODUCTION_PENDING_PREFIX = "appIconUnlockEvaluationPending-"

    /**
     * Default for reads of an absent level; any read equal to it counts as no stored value.
     */
    private const val MISSING_LEVEL = -1
    private const val FIRST_UNLOCK_LEVEL = 10
    private const val TIER_SIZE = 10
    private const val MAXIMUM_LEVEL = 100

    private data class ProductionState(
        val userId: String,
        val level: Int
    )

    /**
     * Writes the current ceiling whatever was stored before, so a lower level also lowers the
     * marker.
     */
    fun captureCurrentBand(context: Context) {
        if (isFastUnlockEnabled(context)) return
        val state = currentProductionState() ?: return
        // Keep the stored marker while an evaluation is pending
        if (isProductionEvaluationPending(context, state.userId)) return
        SharedPreferencesUtils.setInt(
            context,
            productionMarkerKey(state.userId),
            tierMaximum(state.level)
        )
    }

    /**
     * Sets the flag only when a marker already exists, so a user with no captured band is never
     * left pending.
     */
    fun markProductionEvaluationPending(context: Context) {
        if (isFastUnlockEnabled(context)) return
        currentRegisteredUserId()?.let { userId ->
            if (SharedPreferencesUtils.getInt(context, productionMarkerKey(userId), MISSING_LEVEL) != MISSING_LEVEL
            ) {
                SharedPreferencesUtils.setBoolean(context, productionPendingKey(userId), true)
            }
        }
    }

    /**
     * Example: marker 19 and level 23 give ceiling 29, which is above 19, so 29 is stored and 23
     * returned; a later call at level 25 sees 29 not above 29 and returns null. Each path that has
     * production state clears the pending flag.
     */
    fun consumeNewlyUnlockedLevel(context: Context): Int? {
        if (isFastUnlockEnabled(context)) return advanceDebugUnlockLevel(context)

        val state = currentProductionState() ?: return null
        val markerKey = productionMarkerKey(state.userId)
        val previousMaximum = SharedPreferencesUtils.getInt(context, markerKey, MISSING_LEVEL)

        if (previousMaximum == MISSING_LEVEL) {
            clearProductionEvaluationPending(context, state.userId)
            return null
        }

        val currentMaximum = tierMaximum(state.level)
        if (currentMaximum <= previousMaximum) {
            clearProductionEvaluationPending(context, state.userId)
            return null
        }

        SharedPreferencesUtils.setInt(context, markerKey, currentMaximum)
        clearProductionEvaluationPending(context, state.userId)
        return state.level
    }

    /**
     * With fast unlock on, the higher of the real and debug levels wins, so real 14 and debug 30
     * give 30; a missing or negative debug level leaves the real level unchanged, and a null real
     * level yields the debug level.
     */
    fun effectivePracticeLevel(context: Context, realLevel: Int?): Int? {
        if (!isFastUnlockEnabled(context)) return realLevel

        val debugLevel = SharedPreferencesUtils.getInt(
            context,
            DEBUG_FAST_UNLOCK_LEVEL,
            MISSING_LEVEL
        ).takeIf { it >= 0 } ?: return realLevel

        return realLevel?.let { maxOf(it, debugLevel) } ?: debugLevel
    }

    /**
     * Both conditions must hold, so a stored flag has no effect in a build that is not debuggable.
     */
    fun isFastUnlockEnabled(context: Context): Boolean {
        return isDebuggable(context) &&
            SharedPreferencesUtils.getBoolean(context, DEBUG_FAST_UNLOCK_ENABLED, false)
    }

    fun setFastUnlockEnabled(context: Context, enabled: Boolean) {
        // Stores false whenever the build is not debuggable, whatever was requested.
        SharedPreferencesUtils.setBoolean(
            context,
            DEBUG_FAST_UNLOCK_ENABLED,
            enabled && isDebuggable(context)
        )
    }

    fun resetFastUnlockProgress(context: Context) {
        SharedPreferencesUtils.remove(context, DEBUG_FAST_UNLOCK_LEVEL)
    }

    private fun advanceDebugUnlockLevel(context: Context): Int? {
        val currentLevel = SharedPreferencesUtils.getInt(
            context,
            DEBUG_FAST_UNLOCK_LEVEL,
            MISSING_LEVEL
        )

        // From missing (-1) or any level below 10 it jumps to 10, then adds 10 per call, capped at
        // 100, so 95 becomes 100; at 100 it returns null and stores nothing.
        val nextLevel = when {
            currentLevel < FIRST_UNLOCK_LEVEL -> FIRST_UNLOCK_LEVEL
            currentLevel >= MAXIMUM_LEVEL -> return null
            else -> (currentLevel + TIER_SIZE).coerceAtMost(MAXIMUM_LEVEL)
        }

        SharedPreferencesUtils.setInt(context, DEBUG_FAST_UNLOCK_LEVEL, nextLevel)
        return nextLevel
    }

    /**
     * Null when there is no registered user, no streak user object or no fetched practice minutes,
     * which turns capture and consume into no-ops.
     */
    private fun currentProductionState(): ProductionState? {
        val userId = currentRegisteredUserId() ?: return null
        if (PracticeTrackingStreak.streakUserObject == null) return null
        val practiceMinutes = TrackingManager.personalHighScore
            ?.totalPracticeSessionTimeInMinutes
            ?: return null
        return ProductionState(
            userId = userId,
            level = PracticeLevelCalculator.getPracticeLevel(practiceMinutes)
        )
    }

    private fun currentRegisteredUserId(): String? {
        val parseUtils = ParseUtils()
        if (!parseUtils.isRegistered()) return null
        return parseUtils.getCurrentUser()?.objectId
    }

    /**
     * Highest level of the band holding level: 0 to 9 map to 9, 23 to 29, 99 to 99, and 100 or
     * more to 100, so entering a new band always raises the value.
     */
    private fun tierMaximum(level: Int) =
        if (level >= MAXIMUM_LEVEL) MAXIMUM_LEVEL else ((level / TIER_SIZE) + 1) * TIER_SIZE - 1

    private fun productionMarkerKey(userId: String) = PRODUCTION_MARKER_PREFIX + userId

    private fun productionPendingKey(userId: String) = PRODUCTION_PENDING_PREFIX + userId

    private fun isProductionEvaluationPending(context: Context, userId: String) =
        SharedPreferencesUtils.getBoolean(context, productionPendingKey(userId), false)

    private fun clearProductionEvaluationPending(context: Context, userId: String) {
        SharedPreferencesUtils.remove(context, productionPendingKey(userId))
    }

    /**
     * Reads the debuggable bit from the application flags set by the manifest.
     */
    private fun isDebuggable(context: Context) =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
