/*
 * Keeps the state in shared preferences that decides whether the practice streak is refetched from
 * the cloud when the main screen resumes. Callers set a pending-sync flag, and marking a sync done
 * clears it and records the current local day and zone id. The resume check compares those saved
 * values with the device's current zone and date.
 */
package com.fendebex.home.v4.practice

import android.content.Context
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.home.ui.custom.streaks_progress.model.PracticeTrackingStreak
import com.fendebex.user.utils.ParseUserUtils
import java.time.LocalDate
import java.time.ZoneId

object PracticeStreakCloudResumePolicy {

    fun markStreakNeedsCloudSync(context: Context) {
        SharedPreferencesUtils.setBoolean(
            context.applicationContext,
            "streak_cloud_needs_sync",
            true
        )
    }

    fun markStreakCloudSynced(context: Context) {
        val app = context.applicationContext
        // The zone is read once so that the saved day and zone id describe the same moment.
        val zone = ZoneId.systemDefault()
        SharedPreferencesUtils.setBoolean(
            app,
            "streak_cloud_needs_sync",
            false
        )
        SharedPreferencesUtils.setString(
            app,
            "streak_cloud_last_sync_local_day",
            LocalDate.now(zone).toString()
        )
        SharedPreferencesUtils.setString(
            app,
            "streak_cloud_last_sync_time_zone",
            zone.id
        )
    }

    fun isStreakTimeZoneCurrent(context: Context): Boolean {
        val saved = SharedPreferencesUtils.getString(
            context,
            "streak_cloud_last_sync_time_zone",
            ""
        )
        // An empty saved id means no sync was ever recorded, and it counts as not current here, so
        // the next check fetches.
        return saved == ZoneId.systemDefault().id
    }

    fun hasStreakTimeZoneChanged(context: Context): Boolean {
        val saved = SharedPreferencesUtils.getString(
            context,
            "streak_cloud_last_sync_time_zone",
            ""
        )
        // Unlike isStreakTimeZoneCurrent, a never-saved empty id is not reported as a change.
        return saved.isNotEmpty() && saved != ZoneId.systemDefault().id
    }

    // Fetch for registered users when the zone changed, no streak is cached,
    // a sync is pending, or the last sync was on another local day.
    fun shouldFetchStreakCloudOnMainResume(context: Context): Boolean {
        val user = ParseUserUtils().getCurrentUser()
        if (user == null || !ParseUtils().isRegistered()) return false
        // A first-ever check has no saved zone, so it always fetches at this point.
        if (!isStreakTimeZoneCurrent(context)) return true
        if (PracticeTrackingStreak.streakUserObject == null) return true
        if (SharedPreferencesUtils.getBoolean(context, "streak_cloud_needs_sync", false)) {
            return true
        }
        val saved = SharedPreferencesUtils.getString(
            context,
            "streak_cloud_last_sync_local_day",
            ""
        )
        val today = LocalDate.now(ZoneId.systemDefault()).toString()
        // Exact comparison of ISO day strings means any other day, earlier or later, triggers a
        // fetch.
        return saved != today
    }
}
