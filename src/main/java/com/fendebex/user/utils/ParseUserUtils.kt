/*
 * Reads and updates the current Parse user and installation. It derives flags from the user's
 * "userLevel" and other fields, tags the installation with push channels, and signs users up. It
 * also makes sure an anonymous user exists and keeps a login history on the installation. Sign-up
 * and both anonymous-login paths end by saving the installation in the background, sign-up doing
 * so through addTargetingPropertiesToInstallation. ensureCurrentUserReady chains fetch, logout and
 * anonymous login, and each branch ends in a call to either onReady or onError.
 */
package com.fendebex.user.utils

import android.content.Context
import android.util.Log
import com.parse.GetCallback
import com.parse.ParseAnonymousUtils
import com.parse.ParseException
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseUser
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.CompletionListener
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.user.contracts.UserAnalyticsInitiatior
import com.fendebex.user.events.ParseAuthEventHub
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Open subclass of ParseUtils. It relies on the inherited getCurrentUser, isRegistered and
 * saveCurrentInstallationInBackground, whose behaviour is defined there.
 */
open class ParseUserUtils : ParseUtils() {

    override val TAG = this.javaClass.simpleName

    fun getUserCompleteName(): String? {
        val user = getCurrentUser()
        return user?.getString("completeName")
    }

    fun getUserEmail(): String? {
        val user = getCurrentUser()
        return user?.getString("email")
    }

    /**
     * Reads the field as a Number, so a missing value gives null rather than 0. toInt truncates,
     * so a stored 3.0 gives 3.
     */
    fun getUserLevel(user: ParseUser?): Int? {
        return user?.getNumber("userLevel")?.toInt()
    }

    /**
     * getInt yields 0 for a missing field, so only levels 2 and above count. Level 1 gives false
     * and level 2 gives true.
     */
    fun isPulseUserFlag(): Boolean {
        if (isRegistered()) {
            val user = getCurrentUser()
            return user != null && user.getInt("userLevel") >= 2
        } else {
            return false
        }
    }

    fun isMultipleWearableUserFlag(): Boolean {
        if (isRegistered()) {
            val user = getCurrentUser()
            return user?.getBoolean("isMultipleWearableUser") ?: false
        } else {
            return false
        }
    }

    /**
     * The threshold is one higher than isPulseUserFlag, so a level 2 user is a Pulse user whose
     * onboarding is not finished.
     */
    fun isPulseOnboardingFinished(): Boolean {
        if (isRegistered()) {
            val user = getCurrentUser()
            return user != null && user.getInt("userLevel") >= 3
        } else {
            return false
        }
    }

    // Compare on device user object id with the cloud user object id; a missing
    // current user id never matches
    fun userIdMatchesCurrentUser(userIdFromDevice: String): Boolean {
        val user = getCurrentUser()
        return user?.getObjectId().equals(userIdFromDevice)
    }

    fun userId(): String? {
        val user = getCurrentUser()
        return user?.getObjectId()
    }

    /**
     * Returns the larger of days since app install and days since the user's creation. Installed
     * 10 days ago with an account created 40 days ago gives 40. With no user or no createdAt, the
     * date falls back to now, which gives 0, so the install count wins.
     */
    fun daysSinceFirstUse(context: Context): Long {
        val currentCalendar = Calendar.getInstance()

        val firstInstallTimeCalendar = Calendar.getInstance()
        firstInstallTimeCalendar.timeInMillis = ContextUtils.firstInstallTime(context)
        val daysSinceFirstInstall = SbTimeUtils.daysSince(firstInstallTimeCalendar, currentCalendar)

        val firstUseTimeCalendar = Calendar.getInstance()
        firstUseTimeCalendar.time = getCurrentUser()?.createdAt ?: Date()

        return daysSinceFirstInstall.coerceAtLeast(SbTimeUtils.daysSince(firstUseTimeCalendar, currentCalendar))
    }

    /**
     * Channels are only ever added with addUnique, so repeated calls create no duplicates, and a
     * channel from an earlier level is never removed. Without a current installation nothing is
     * changed or saved.
     */
    fun addTargetingPropertiesToInstallation() {
        val install: ParseInstallation? = ParseInstallation.getCurrentInstallation()
        val user = getCurrentUser()

        if (install != null) {
            if (isRegistered() && user != null) {
                // Set link between installtion and user
                install.put("user", ParseObject.createWithoutData(ParseUser::class.java, user.getObjectId().toString()))

                val userLevel = getUserLevel(user)
                // Set registration level property
                if (userLevel != null) {
                    // Levels are cumulative: 4 adds three channels, 3 adds two and 1 adds one.
                    // Level 2, like any other value, adds no level channel.
                    when (userLevel) {
                        4 -> {
                            install.addUnique("channels", "FendebexPulseMultilinkUser")
                            install.addUnique("channels", "FendebexPulseUser")
                            install.addUnique("channels", "RegisteredAppUser")
                        }
                        3 -> {
                            install.addUnique("channels", "FendebexPulseUser")
                            install.addUnique("channels", "RegisteredAppUser")
                        }
                        1 -> {
                            install.addUnique("channels", "RegisteredAppUser")
                        }
                        else -> {
                            /* Do nothing, other levels add no channel */
                        }
                    }
                }

                if (isCorePolycarbonateUserFlag()) {
                    install.addUnique("channels", "CorePolycarbonateUser")
                }
                if (isCoreSteelUserFlag()) {
                    install.addUnique("channels", "CoreSteelUser")
                }
                if (isMultipleWearableUserFlag()) {
                    install.addUnique("channels", "MultipleWearableUser")
                }
            }

            // add basic user channel info
            install.addUnique("channels", "BasicAppUser")

            SbLog.logBreadCrumb(TAG, "addTargetingPropertiesToInstallation -> saveCurrentInstallation", null)
            saveCurrentInstallationInBackground()
        }
    }

    /**
     * The email doubles as username. Starting at userLevel 1 means the targeting step after
     * sign-up adds the "RegisteredAppUser" channel. The listener is called once, on the final
     * success or failure, and only if it is non-null.
     */
    fun signUpUser(email: String, password: String, firstName: String, locale: Locale, listener: CompletionListener?) {
        val newUser = ParseUser()
        // Standard fields
        newUser.setUsername(email)
        newUser.setEmail(email)
        newUser.setPassword(password)
        // Custom fields
        newUser.put("completeName", firstName)
        newUser.put("isAndroidUser", true)
        newUser.put("userLevel", 1)
        newUser.put("locale", locale.toString())

        newUser.signUpInBackground { exception ->
            if (exception == null) {
                // A second save follows a successful sign-up. Channels are assigned only after it
                // succeeds, and a save failure goes to onError without assigning them.
                newUser.saveInBackground { exception ->
                    exception?.logIfErrored()
                    if (exception == null) {
                        // Add correct channels to id, save to server.
                        addTargetingPropertiesToInstallation()
                        listener?.onSuccess()
                    } else {
                        SbLog.log(exception)
                        listener?.onError(exception)
                    }
                }
            } else {
                SbLog.log(exception)
                // Wipes the rejected fields from the local object before reporting the error, then
                // drops any pinned local copy.
                clearUserLocal(newUser)
                listener?.onError(exception)
                newUser.unpinInBackground()
            }
        }
    }

    /**
     * Undoes exactly what signUpUser set: the three standard fields become empty strings and the
     * four custom keys are removed.
     */
    private fun clearUserLocal(newUser: ParseUser) {
        newUser.setUsername("")
        newUser.setEmail("")
        newUser.setPassword("")
        newUser.remove("completeName")
        newUser.remove("isAndroidUser")
        newUser.remove("userLevel")
        newUser.remove("locale")
    }

    /**
     * A null object id covers both "no current user" and "user never saved", and either case
     * starts an anonymous login.
     */
    fun loginAnonymousUserIfNeeded(context: Context?, userAnalyticsInitiatior: UserAnalyticsInitiatior) {
        // Log into an anonymous (unregistered) user
        Log.d("MC_", "log in Anonymous user...")
        if (getCurrentUser()?.objectId == null) {
            Log.d("MC_", "current user object id was null...")
            ParseAnonymousUtils.logIn { user, error ->
                if (error == null) {
                    user?.put("isAndroidUser", true)
                    // The installation save and the anonymous-login event happen only after this
                    // save succeeds. A failed save is only logged, so no event is emitted.
                    user?.saveInBackground { saveError ->
                        saveError?.logIfErrored()
                        if (saveError == null) {
                            Log.d("MC_", "loginAnonymousUser done, saving user...")
                            SbLog.logBreadCrumb(TAG, "loginAnonymousUser (anon) -> saveCurrentInstallation", null)
                            saveCurrentInstallationInBackground()
                            ParseAuthEventHub.emitAnonymousLoginSaved()
                        } else {
                            Log.d("MC_", "loginAnonymousUser error ${saveError.message}")
                        }
                    }
                } else {
                    Log.d("MC_", "loginAnonymousUser error :$error")
                    SbLog.log(error)
                }
            }
        } else {
            Log.d("MC_", "current user object id was not null...")
            // Existing user: Set up the installation correctly.
            SbLog.logBreadCrumb(TAG, "loginAnonymousUser (registered) -> saveCurrentInstallation", null)
            saveCurrentInstallationInBackground()
        }
    }

    /**
     * Reads ParseUser.getCurrentUser directly instead of the inherited getCurrentUser. An existing
     * user is refreshed from the server before onReady gets it.
     */
    fun ensureCurrentUserReady(
        onReady: (ParseUser) -> Unit,
        onError: (Exception?) -> Unit = {}
    ) {
        val currentUser = ParseUser.getCurrentUser()
        if (currentUser != null) {
            fetchCurrentUser(currentUser, onReady, onError)
        } else {
            createAnonymousUser(onReady, onError)
        }
    }

    private fun fetchCurrentUser(
        user: ParseUser,
        onReady: (ParseUser) -> Unit,
        onError: (Exception?) -> Unit
    ) {
        user.fetchInBackground(object : GetCallback<ParseUser> {
            override fun done(fetchedUser: ParseUser?, exception: ParseException?) {
                // A fetch with no exception but a null user falls to the final branch, so onError
                // receives null. The default onError ignores it.
                if (exception == null && fetchedUser != null) {
                    onReady(fetchedUser)
                } else if (exception?.code == ParseException.OBJECT_NOT_FOUND) {
                    // Stored user is gone on the server: start over with a new anonymous user
                    resetAndCreateAnonymousUser(onReady, onError)
                } else {
                    onError(exception)
                }
            }
        })
    }

    private fun resetAndCreateAnonymousUser(
        onReady: (ParseUser) -> Unit,
        onError: (Exception?) -> Unit
    ) {
        // The logout result is ignored, so a new anonymous user is created even if logout reports
        // an error.
        ParseUser.logOutInBackground { _ -> createAnonymousUser(onReady, onError) }
    }

    private fun createAnonymousUser(
        onReady: (ParseUser) -> Unit,
        onError: (Exception?) -> Unit
    ) {
        // onReady is called only after the "isAndroidUser" flag is saved. A login with no
        // exception but a null user calls onError(null).
        ParseAnonymousUtils.logIn { user, exception ->
            if (exception == null && user != null) {
                user.put("isAndroidUser", true)
                user.saveInBackground { saveError ->
                    if (saveError == null) {
                        onReady(user)
                    } else {
                        onError(saveError)
                    }
                }
            } else {
                onError(exception)
            }
        }
    }

    /**
     * Installation key shared by addLoginHistoryEntry and lastLoginHistoryEntry.
     */
    val kLoginHistory = "loginHistory"

    /**
     * Copies any stored list and appends a map. Entries are never deduplicated or trimmed, and a
     * stored value that is not a list is replaced by a new one-entry list. The timestamp is in
     * seconds as a Double, so 1500 ms becomes 1.5, and a null email is stored as an empty string.
     * The save runs in the background with no callback, so failures go unreported.
     */
    fun addLoginHistoryEntry(method: String, email: String?, date: Date) {
        val installation = ParseInstallation.getCurrentInstallation()
        val existing = installation.get(kLoginHistory) as? MutableList<Any>
        val history = existing?.toMutableList() ?: mutableListOf()
        val ts = date.time / 1000.0
        history.add(mapOf(
            "type" to method,
            "email" to (email ?: ""),
            "timestamp" to ts
        ))
        installation.put(kLoginHistory, history)
        installation.saveInBackground()
    }

    /**
     * Picks the entry with the greatest timestamp instead of the last element, so list order does
     * not matter. Non-map entries and entries without a numeric timestamp are skipped, and if
     * every entry is skipped the result is null. Because the comparison is strict, ties keep the
     * earlier entry: timestamps 5.0, 9.0, 9.0 return the first 9.0 entry.
     */
    fun lastLoginHistoryEntry(): Map<String, Any>? {
        val installation = ParseInstallation.getCurrentInstallation()
        val history = installation.get(kLoginHistory) as? List<Any> ?: return null
        if (history.isEmpty()) return null

        var last: Map<String, Any>? = null
        var latestTs: Double = 0.0
        for (entryAny in history) {
            val entry = entryAny as? Map<String, Any> ?: continue
            val tsNum = entry["timestamp"] as? Number ?: continue
            val ts = tsNum.toDouble()
            if (last == null || ts > latestTs) {
                last = entry
                latestTs = ts
            }
        }
        return last
    }

    /**
     * rawValue is the lowercase string form of each method. addLoginHistoryEntry takes a plain
     * String, not this enum.
     */
    enum class LoginMethod(val rawValue: String) {
        APPLE("apple"),
        GOOGLE("google"),
        EMAIL("email"),
    }
}
