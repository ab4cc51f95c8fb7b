/*
 * Keeps a Mixpanel profile tied to the current Parse user. A check reads and refreshes the user's
 * lastSeenAt, and if the user was away longer than the threshold, a Parse cloud function is asked
 * whether a Mixpanel profile still exists for the distinct id. Only when none exists are alias and
 * identify run again. Steps are chained through ParseBooleanResponseListener, each starting from
 * the previous step's onSuccess, and failures go to SbLog. The
 * "analytics_conditions_met_for_tracking" preference gates aliasing: alias runs only while it is
 * false, and the recreation path sets it afterwards.
 */
package com.fendebex.analytics

import android.content.Context
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseUser
import com.fendebex.commons.util.DateUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SharedPreferencesUtils
import java.util.Date

object SbMixpanelUtils {

    /**
     * Name of the date column on the Parse user that records the last check.
     */
    private const val PARSE_LAST_SEEN_AT = "lastSeenAt"

    /**
     * Compared with a strict greater-than, so a gap of exactly 60 days counts as active.
     */
    private const val NUMBER_OF_INACTIVE_DAYS_BEFORE_DELETION = 60

    interface ParseBooleanResponseListener {
        fun onSuccess(value: Boolean)
        fun onError(e: ParseException)
    }

    /**
     * Two background calls run in order: first the inactivity check, then, only if it returns
     * true, the profile lookup.
     */
    fun recreateAndIdentifyMixpanelProfileIfNeeded(context: Context?) {
        needsMixpanelProfileRecreation(object : ParseBooleanResponseListener {
            override fun onSuccess(value: Boolean) {
                if (value) {
                    hasAProfileInMixpanel(object : ParseBooleanResponseListener {
                        override fun onSuccess(value: Boolean) {
                            // Recreation needs both a missing profile and an available Mixpanel
                            // api; otherwise nothing is changed.
                            if (!value && SBAnalyticsUtils.mixpanelAppEvents != null && SBAnalyticsUtils.mixpanelAppEvents?.api != null) {
                                SbMixpanelUtils.aliasAndIdentifyForMixpanel(context, SBAnalyticsUtils.mixpanelAppEvents)
                                // Set after aliasing, so later calls to
                                // aliasAndIdentifyForMixpanel skip alias and only identify.
                                SharedPreferencesUtils.setBoolean(context, "analytics_conditions_met_for_tracking", true)
                            }
                        }

                        override fun onError(e: ParseException) {
                            SbLog.log(e)
                        }
                    })
                }
            }

            override fun onError(e: ParseException) {
                SbLog.log(e)
            }
        })
    }

    /**
     * A help method to decide if the current user needs a Mixpanel Profile or not.
     * The lastSeenAt column of the current user is updated on every check.
     * If the existing lastSeenAt date is more than 60 days ago, the result is true
     * so that Mixpanel can be checked for an existing profile.
     *
     * @param listener A callback to return the result
     */
    fun needsMixpanelProfileRecreation(listener: ParseBooleanResponseListener) {
            // With no logged-in user, this returns without calling the listener at all.
            val currentUser = ParseUser.getCurrentUser() ?: return
            // The fetch gives the server's lastSeenAt rather than a locally cached one.
            currentUser.fetchInBackground { user: ParseUser?, e: ParseException? ->
                if (e == null) {
                    val lastSeenAtDate = user?.getDate(PARSE_LAST_SEEN_AT)
                    if (lastSeenAtDate != null) {
                        val diffInDays = DateUtils.noOfDaysFrom(Date(), lastSeenAtDate)
                        // The stamp is overwritten before saving, so the next check measures from
                        // now.
                        ParseUser.getCurrentUser()?.put(PARSE_LAST_SEEN_AT, Date())
                        // The result is reported from the save callback, whose exception argument
                        // is not read, so the answer is delivered whatever the save outcome.
                        ParseUser.getCurrentUser()?.saveInBackground {
                            // For example, a gap of 61 days reports true and a gap of 60 reports
                            // false.
                            if (diffInDays > NUMBER_OF_INACTIVE_DAYS_BEFORE_DELETION) {
                                listener.onSuccess(true)
                            } else {
                                listener.onSuccess(false)
                            }
                        }
                    } else {
                        // A user with no lastSeenAt yet is stamped now and reported as not needing
                        // recreation.
                        ParseUser.getCurrentUser()?.put(PARSE_LAST_SEEN_AT, Date())
                        ParseUser.getCurrentUser()?.saveInBackground {
                            listener.onSuccess(false)
                        }
                    }
                } else {
                    // On a fetch error nothing is saved and the error goes straight to the caller.
                    listener.onError(e)
                }
            }
    }

    /**
     * Use Mixpanel cloud function to check if there's a
     * mixpanel profile for the specified user already
     * @param listener A callback to return the result
     */
    fun hasAProfileInMixpanel(listener: ParseBooleanResponseListener) {
        val params = HashMap<String, String>(1)
        params["distinctId"] = SBAnalyticsUtils.mixpanelDistinctIdWithUserId
        // A null result is checked first, so it is reported through onError as a wrapped
        // NullPointerException, even when the cloud call also supplied an exception.
        ParseCloud.callFunctionInBackground("mixpanelProfileExistsForDistinctId", params) { profileExists: Boolean?, cloudFunctionException: ParseException? ->
            if (profileExists == null) {
                val exception = NullPointerException(
                    "Cloud function returned a null value " +
                            "when checking if the Mixpanel Profile exists"
                )
                listener.onError(ParseException(exception))
            } else if (cloudFunctionException == null) {
                listener.onSuccess(profileExists)
            } else {
                listener.onError(cloudFunctionException)
            }
        }
    }

    /**
     * Aliases at most while the tracking flag is unset, then always identifies and records first
     * use, even when event or its api is null.
     */
    fun aliasAndIdentifyForMixpanel(context: Context?, event: MixpanelCustomAppEvents?) {
        // Alias only as long as the tracking conditions have not been met yet
        if (!SharedPreferencesUtils.getBoolean(context, "analytics_conditions_met_for_tracking", false)) {
            // Passing null as the original id makes Mixpanel alias the current distinct id to the
            // user-based one.
            event?.api?.let { mixpanelApi ->
                mixpanelApi.alias(SBAnalyticsUtils.mixpanelDistinctIdWithUserId, null)
                // setOnce keeps the first value, so repeated aliasing never overwrites it.
                mixpanelApi.people?.setOnce("Alias Corrected", true)
            }
        }
        identifyForMixpanel(event)
        SBAnalyticsUtils.setUserAppFirstUse(context)
    }

    fun identifyForMixpanel(event: MixpanelCustomAppEvents?) {
        // Events and People are both identified with the same id, so events and the profile join
        // on one distinct id.
        event?.api?.let { mixpanelApi ->
            mixpanelApi.identify(SBAnalyticsUtils.mixpanelDistinctIdWithUserId)
            mixpanelApi.people?.identify(SBAnalyticsUtils.mixpanelDistinctIdWithUserId)
            // user_id is set only when the Parse user has an objectId.
            ParseUser.getCurrentUser()?.objectId?.let { userId ->
                mixpanelApi.people?.set(
                "user_id",
                userId
            ) }
        }
        // User properties are pushed even when event or its api is null.
        SBAnalyticsUtils.setUserProperties(ParseUser.getCurrentUser())
    }

    fun deleteMixpanelData(event: MixpanelCustomAppEvents?) {
        // deleteUser removes the People profile, and reset clears the locally stored distinct id
        // and super properties.
        event?.api?.let { mixpanelApi ->
            mixpanelApi.people?.deleteUser()
            mixpanelApi.reset()
        }
    }

    /**
     * Maps levels 0 to 4 to labels; any other value, such as 7 or -1, falls to the unknown label.
     */
    fun getStringForUserLevel(userLevel: Int): String {
        return when (userLevel) {
            0 -> {
                "0 - Not Registered"
            }
            1 -> {
                "1 - Basic User"
            }
            2 -> {
                "2 – Fendebex Pulse Owner"
            }
            3 -> {
                "3 – Fendebex Pulse Tutorial Finished"
            }
            4 -> {
                "4 – Fendebex Pulse Multilink User"
            }
            else -> {
                "0 - Unknown – !! No valid userLevel provided"
            }
        }
    }
}
