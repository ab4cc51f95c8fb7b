/*
 * Keeps a cached count of active users fresh by calling the Parse cloud function activeUsers and
 * saving the integer it returns to shared preferences under number_of_active_users. startCounting
 * makes one call at once and then starts a background loop that repeats it every five minutes,
 * storing the loop's Job on the activity. getActiveUsers is shared by both paths and by any other
 * caller. A synchronized timestamp check lets at most one request through per 90 seconds.
 */
package com.fendebex.pulse.utilities.active_musicians

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ActiveMusiciansCounter {

    /** Minimum gap between Parse `activeUsers` calls to limit load on resume-heavy flows. */
    private const val ACTIVE_USERS_PARSE_MIN_INTERVAL_MS = 90_000L

    /**
     * Elapsed-realtime of the last call that passed the throttle, where 0 means none yet; it is
     * read and written inside synchronized(this), so the loop thread and the main thread cannot
     * both pass the check.
     */
    @Volatile
    private var lastActiveUsersParseCallElapsedMs: Long = 0L

    fun startCounting(context: MainActivity) {
        getActiveUsers(context)

        // launch(Dispatchers.Default) overrides the scope's IO dispatcher, so the loop runs on
        // Default. It never exits by itself and stops only when the stored Job is cancelled. Its
        // first pass comes right after the direct call above and is normally skipped by the
        // throttle.
        context.mActiveMusiciansJob =
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.Default) {
                while (true) {
                    getActiveUsers(context)
                    delay(5 * 60 * 1000)
                }
            }
    }

    fun getActiveUsers(context: Context) {
        val now = SystemClock.elapsedRealtime()
        // Example: a call at 100000 ms sets the stamp, one at 150000 ms is 50 s later and returns
        // early, and one at 200000 ms passes. The stamp is set before the connectivity check, so
        // an offline call still uses up the interval.
        synchronized(this) {
            if (lastActiveUsersParseCallElapsedMs != 0L &&
                now - lastActiveUsersParseCallElapsedMs < ACTIVE_USERS_PARSE_MIN_INTERVAL_MS
            ) {
                Log.d(
                    "MC_",
                    "getActiveUsers skipped: last call ${
                        (now - lastActiveUsersParseCallElapsedMs) / 1000
                    }s ago (min interval ${ACTIVE_USERS_PARSE_MIN_INTERVAL_MS / 1000}s; reduces Parse load on repeated MainActivity resume)"
                )
                return
            }
            lastActiveUsersParseCallElapsedMs = now
        }

        try {
            if (ContextUtils.isConnected(context)) {
                val params: Map<String, Any> = HashMap()
                // The count arrives later on a Parse callback; a null count with no error stores
                // nothing.
                ParseCloud.callFunctionInBackground("activeUsers", params, FunctionCallback<Int> { activeUsers, e ->
                    if (e == null) {
                        activeUsers?.let { activeUsers ->
                            Log.d("MC_", "number of active users is $activeUsers")
                            SharedPreferencesUtils.setInt(
                                context,
                                "number_of_active_users",
                                activeUsers
                            )

                            SbLog.log("Success")
                        }
                    } else {
                        Log.d(
                            this.javaClass.simpleName,
                            "called api with no error"
                        )
                        SbLog.loge(e.message ?: e.toString())
                    }
                })
            }
        } catch (e: Exception) {
            Log.e(this.javaClass.simpleName, "startCounting: ${e.message}")
        }
    }
}
