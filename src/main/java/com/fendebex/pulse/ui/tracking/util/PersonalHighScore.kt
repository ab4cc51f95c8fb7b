/*
 * Fetches practice statistics from the getPracticeScores cloud function and stores them as the
 * shared TrackingManager.personalHighScore model. It then caches total hours, total sessions and
 * longest streak in shared preferences, under keys prefixed with the current user's object id. The
 * model is built from the returned map converted to JSON, and firstAppInstalledAt is copied
 * separately when it arrives as a Date. The callback runs only after a successful, non-null
 * result; on error the message is logged and the callback is not invoked.
 */
package com.fendebex.pulse.ui.tracking.util

import android.content.Context
import com.parse.ParseCloud
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.user.utils.ParseUserUtils
import org.json.JSONObject
import java.util.Date

object PersonalHighScore {

    /**
     *  Fetch the tracking parameters and put it to the global variable TrackingManager.personalHighScore
     * */
    fun fetchPersonalHighScore(
        context: Context,
        callBackWhenDone: () -> Unit
    ) {
        try {
            // The call returns at once and the lambda runs later, so callers must wait for
            // callBackWhenDone before reading the model.
            ParseCloud.callFunctionInBackground<HashMap<*, *>>(
                "getPracticeScores", HashMap<String, Any>()
            ) { result, e ->
                if (e == null) {
                    result?.let { map ->
                        TrackingManager.personalHighScore =
                            com.fendebex.pulse.ui.tracking.model.PersonalHighScore(JSONObject(map)).apply {
                                (map["firstAppInstalledAt"] as? Date)?.let {
                                    firstAppInstalledAt = it
                                }
                            }

                        // Without a signed-in user the template renders the id as "null", so every
                        // value lands under a key starting with "null-".
                        TrackingManager.personalHighScore?.getTotalPracticeHours()?.let { totalPracticeHours ->
                            SharedPreferencesUtils.setString(
                                context,
                                "${ParseUserUtils().getCurrentUser()?.objectId}-total-practiced-hours",
                                totalPracticeHours
                            )
                        }
                        TrackingManager.personalHighScore?.getTotalPracticeSession()?.let { totalPracticeSession ->
                            SharedPreferencesUtils.setString(
                                context,
                                "${ParseUserUtils().getCurrentUser()?.objectId}-total-practiced-sessions",
                                totalPracticeSession
                            )
                        }
                        TrackingManager.personalHighScore?.getLongestStreak()?.let { longestStreak ->
                            SharedPreferencesUtils.setInt(
                                context,
                                "${ParseUserUtils().getCurrentUser()?.objectId}-longest-streak",
                                longestStreak
                            )
                        }
                        callBackWhenDone.invoke()
                    }
                } else {
                    SbLog.loge(e.message!!)
                }
            }
        } catch (ex: Exception) {}
    }
}
