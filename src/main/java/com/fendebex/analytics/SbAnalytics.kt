/*
 * Keeps analytics state for the app in one singleton. It times metronome sessions, holds device
 * counts and user profile values, and forwards metrics to SbLog and counters to
 * SharedPreferencesUtils. The opt-out flag is loaded by init and changed by
 * userOptOutValueChanged, and it gates many tracking calls, though the user-level and
 * multi-wearable updates on the Parse user do not check it. Session timing needs
 * trackMetronomeSessionStart before either end method, because both measure from the stored start
 * time. User level and the multi-wearable flag are written to the current Parse user with
 * saveEventually, and successful saves refresh installation targeting properties.
 */
package com.fendebex.analytics

import android.content.Context
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.analytics.contracts.WearableAnalytics
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.user.contracts.UserAnalyticsInitiatior
import com.fendebex.user.utils.ParseUserUtils
import java.util.Date

/**
 * As a Kotlin object, all these fields are process-wide state shared by every caller, so a session
 * started from one place is ended by any later end call.
 */
object SbAnalytics : WearableAnalytics, UserAnalyticsInitiatior {

    private var instrument: String? = null
    private var musicStyle: String? = null
    private var levelOfExpertise: String? = null
    /**
     * Read from the analytics_opt_out preference in init and set by userOptOutValueChanged. It is
     * false until then, so tracking runs before init is called.
     */
    private var userOptedOutFromAnalytics: Boolean = false
    private var numberOfSongsLoaded: Int = 0
    /**
     * Epoch milliseconds from Date().time. It stays 0.0 until trackMetronomeSessionStart runs, so
     * an end without a start measures from the epoch and passes the duration check.
     */
    private var startTime: Double = 0.0
    private var endTime: Double = 0.0
    /**
     * Written only by didMetronomeSessionLastAtLeastFiveSeconds, and trackMetronomeSessionEnd
     * reads it right after that call.
     */
    private var timeSpentInSeconds: Double = 0.0
    /**
     * Threshold in seconds, which a session must exceed rather than merely reach.
     */
    private val MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION: Double = 5.0
    private var numberOfConnectedCore: Int = 0
    private var numberOfConnectedPulse: Int = 0
    private var parseUtils: ParseUserUtils = ParseUserUtils()

    override fun setupMixpanel(context: Context) {
    }

    fun init(context: Context?) {
        if (context != null) {
            // A null context keeps the current flag, and the default false means users with no
            // stored choice are tracked.
            userOptedOutFromAnalytics = SharedPreferencesUtils.getBoolean(context, "analytics_opt_out", false)
        }
    }

    /**
     * Counts a stopped session under metronome_stopped when it ran over five seconds. Unlike
     * trackMetronomeSessionEnd, it does not check the opt-out flag.
     */
    fun trackMetronomeSessionEndAndIncrementCounter(context : Context) {
        if (didMetronomeSessionLastAtLeastFiveSeconds()) {
            SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(context, "metronome_stopped")
        }
    }

    fun onUserLoggedOut(context: Context?) {
        // Clears the session and distinct-day counters and the conditions flag so the next user
        // starts from zero, then signs in an anonymous user if needed, passing this object as the
        // initiator.
        SharedPreferencesUtils.setInt(context,"metronome_valid_session",0)
        SharedPreferencesUtils.setInt(context,"number_of_app_opens_on_distinct_days",0)
        SharedPreferencesUtils.setBoolean(context,"analytics_conditions_met_for_tracking",false)
        if (SharedPreferencesUtils.getBoolean(context, "analytics_conditions_met_for_tracking", false) == true) {
            SharedPreferencesUtils.setBoolean(context, "analytics_conditions_met_for_tracking", false)
        }
        parseUtils.loginAnonymousUserIfNeeded(context, this)
    }

    /**
     * Marks the start of a metronome session; its end measures the session from here.
     */
    fun trackMetronomeSessionStart() {
        startTime = Date().time.toDouble()
    }

    fun trackMetronomeSessionEnd(context: Context?) {
        if (!userOptedOutFromAnalytics) {
            // The check also refreshes timeSpentInSeconds, which the next line converts, so it has
            // to run first.
            if ((didMetronomeSessionLastAtLeastFiveSeconds())) {
                val timeSpentInHours = SbTimeUtils.secondsInHours(timeSpentInSeconds)
                // The valid-session count only grows while the conditions flag is false. Once the
                // flag is true the counter stops changing, though SbLog still records the session.
                if (SharedPreferencesUtils.getBoolean(context, "analytics_conditions_met_for_tracking", false) == false) {
                    SharedPreferencesUtils.incrementValue(context, "metronome_valid_session")
                }

                SbLog.incrementNumberPlayPause()
                SbLog.incrementTimeSpent(timeSpentInHours)

            }

        }
    }

    private fun trackPulseUser() {
        if (!userOptedOutFromAnalytics) {
            val pulseUserFlag = parseUtils.isPulseUserFlag()
            SbLog.setIsPulseUser(pulseUserFlag)
            if (pulseUserFlag == true) {
                // Each call for a Pulse user passes the current date, so SbLog gets the date of
                // the latest call that reaches here.
                val dateFormatedAsString = SbTimeUtils.currentDateAsString()
                SbLog.setPulseConnectedFirstTime(dateFormatedAsString)
            }
        }
    }

    /**
     * Only the firmware string is forwarded, and the device type is not used here.
     */
    override fun trackFirmwareVersion(firmwareVersion: String, sbDeviceType: SbDeviceType) {
        if (!userOptedOutFromAnalytics) {
            SbLog.setFirmWareVersion(firmwareVersion)
        }
    }

    override fun trackHardwareRevision(hardwareRevision: String, sbDeviceType: SbDeviceType) {
    }

    override fun trackSbDeviceFirstConnection(sbDeviceType: SbDeviceType) {
    }

    fun trackLibraryUser() {
    }

    private fun didMetronomeSessionLastAtLeastFiveSeconds(): Boolean {
        // Each call overwrites endTime and timeSpentInSeconds, so calling it twice measures up to
        // the second call.
        endTime = Date().time.toDouble()
        // Milliseconds to seconds: start 1000 and end 7500 give 6.5, which passes, while exactly
        // 5000 ms apart gives 5.0 and fails the strict comparison.
        timeSpentInSeconds = (endTime - startTime) / 1000.0f
        return MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION < timeSpentInSeconds
    }

    fun trackUserEmailChange(email: String?) {
    }

    fun trackUserNameChange(name: String?) {
    }

    private fun setUserEmailAndName(userInParse : ParseUser){
        // Email and name are passed on only for registered users, and the name comes from the
        // completeName field.
        if (parseUtils.isRegistered()) {
            trackUserEmailChange(userInParse.email)
            trackUserNameChange(userInParse.getString("completeName"))
        }
    }

    fun setNumberOfSongsLoaded(number: Int) {
        numberOfSongsLoaded = number
    }


    /**
     * Writes the level to the current Parse user whatever the opt-out flag says, and does nothing
     * when there is no current user.
     */
    fun trackUserLevelChange(userLevel: Int) {
        val currentUser = parseUtils.getCurrentUser()
        if (currentUser != null) {
            currentUser.put("userLevel", userLevel)
            // saveEventually queues the save. On success, installation targeting properties and
            // the pulse flags are refreshed, and otherwise the error is logged.
            currentUser.saveEventually { exception ->
                if (exception == null) {
                    parseUtils.addTargetingPropertiesToInstallation()
                    trackPulseUser()
                } else {
                    SbLog.log(exception)
                }
            }
        }

    }

    private fun trackUserIsMultiWearableUser(setOnObjectOnly: Boolean) {
        val currentUser = parseUtils.getCurrentUser()
        if (currentUser != null) {
            currentUser.put("isMultipleWearableUser", true)
            // The flag is always put on the object, but this save is queued only when
            // pulseFirstConnectedAt() is false or setOnObjectOnly is true.
            if (!ParseUtils().pulseFirstConnectedAt() || setOnObjectOnly) {
                currentUser.saveEventually { exception ->
                    if (exception == null) {
                        parseUtils.addTargetingPropertiesToInstallation()
                    } else {
                        SbLog.log(exception)
                    }
                }
            }
        }
    }

    fun checkAndUpdateUserLevelOnConnectionEvent(
        numberOfConnectedPulses: Int,
        numberOfConnectedCorePolycarbonates: Int,
        numberOfConnectedCoreSteels: Int,
        numberOfConnectedCoreTwoSteels: Int,
        numberOfConnectedCoreTwoPolycarbonates: Int) {

        if (parseUtils.isRegistered()) {
            val currentUser = parseUtils.getCurrentUser()
            if (currentUser != null) {
                if (numberOfConnectedPulses > 0) {
                    // Users already at level 3 or above are not set back to level 2
                    var newUserLevel = if (currentUser.getInt("userLevel") < 3) 2 else 0
                    if (numberOfConnectedPulses > 1) {
                        // Two or more Pulses give level 4 whatever the stored level is.
                        newUserLevel = 4
                    }

                    if (newUserLevel > 0) {
                        trackUserLevelChange(newUserLevel)
                    }
                }

                // Adds the four core model counts, so one Pulse and one core make
                // sumWearablesConnected 2.
                val countCore = (numberOfConnectedCorePolycarbonates + numberOfConnectedCoreSteels +
                        numberOfConnectedCoreTwoPolycarbonates + numberOfConnectedCoreTwoSteels)
                val sumWearablesConnected = numberOfConnectedPulses + countCore

                val isUserLevelFour = currentUser.getInt("userLevel") == 4
                val isUserLevelAtLeastTwo = currentUser.getInt("userLevel") >= 2
                // The whole check is skipped once the user already carries the multi-wearable
                // flag.
                if (!parseUtils.isMultipleWearableUserFlag()) {

                    // Any one condition marks the user: more than one wearable now, stored level
                    // 4, level 2 or more with a core connected, or an existing core user now
                    // connecting a Pulse. Example: level 2 with one core passes through the third
                    // condition.
                    if (sumWearablesConnected > 1 || isUserLevelFour || (isUserLevelAtLeastTwo && countCore > 0) ||
                        (parseUtils.isAnyCoreUserFlag() && numberOfConnectedPulses > 0)) {
                        trackUserIsMultiWearableUser(false)
                        // This save runs whenever the condition holds, even if
                        // trackUserIsMultiWearableUser queued none, so the flag put on the object
                        // is still saved.
                        currentUser.saveEventually(SaveCallback { exception ->
                            if (exception == null) {
                                parseUtils.addTargetingPropertiesToInstallation()
                            } else {
                                SbLog.log(exception)
                            }
                        })
                    }
                }
            }
        }
    }

    fun setUserProperties(userInParse: ParseUser?) {

        // A null user or an opted-out state leaves every field untouched.
        if (!userOptedOutFromAnalytics && userInParse != null) {

            setUserEmailAndName(userInParse)
            setUserSignUpDate(userInParse)
            setUserInstrument(userInParse)
            setUserMusicStyle(userInParse)
            setUserTeacher(userInParse)
            setUserMusicGroup(userInParse)
            setUserLevelExpertise(userInParse)
            setUserBirthday(userInParse)
            setUserChosenCountry(userInParse)
            setUserGender(userInParse)
            setUserOperatingSystem()
            setUserNewsletterPermission(userInParse)

            // Unregistered users are given level 0 here, which also triggers the installation and
            // pulse updates in the save callback.
            if (!parseUtils.isRegistered()) {
                trackUserLevelChange(0)
            }
        }

    }

    private fun setUserSignUpDate(userInParse: ParseUser) {

    }

    private fun setUserBirthday(userInParse: ParseUser) {

    }

    private fun setUserGender(userInParse: ParseUser) {

    }

    private fun setUserOperatingSystem() {


    }

    private fun setUserChosenCountry(userInParse: ParseUser) {

    }

    private fun setUserMusicGroup(userInParse: ParseUser) {

    }

    private fun setUserTeacher(userInParse: ParseUser) {

    }

    private fun setUserInstrument(userInParse: ParseUser) {

        if (!userOptedOutFromAnalytics) {
            // Stored codes become display labels. An unknown non-null code becomes Undefined, and
            // a missing field leaves instrument null.
            instrument = userInParse.getString("instrument")
            if (instrument != null) {
                when (instrument) {
                    "kInstrumentClassHighStrings" -> instrument = "Violin / Viola"
                    "kInstrumentClassUkelele" -> instrument = "Ukelele"
                    "kInstrumentClassBrassReed" -> instrument = "Brass Reed"
                    "kInstrumentClassNotClassified" -> instrument = "Custom Instrument"
                    "kInstrumentClassWoodwind" -> instrument = "Wood Wind"
                    "kInstrumentClassLowStrings" -> instrument = "Cello / Double Bass"
                    "kInstrumentClassBassGuitar" -> instrument = "Bass Guitar"
                    "kInstrumentClassGuitar" -> instrument = "Acoustic / Electric Guitar"
                    "kInstrumentClassKeys" -> instrument = "Piano / Keyboard"
                    "kInstrumentClassPercussive" -> instrument = "Drums / Percussion"
                    "kInstrumentClassNotAMusician" -> instrument = "Not A Musician"
                    "kInstrumentClassBrass" -> instrument = "Brass"
                    "kInstrumentClassVocal" -> instrument = "Vocal"
                    else -> instrument = "Undefined"
                }
            }
        }
    }

    private fun setUserMusicStyle(userInParse: ParseUser) {

        if (!userOptedOutFromAnalytics) {
            // Same mapping scheme as instrument: unmatched codes become Undefined, and a missing
            // field stays null.
            musicStyle = userInParse.getString("musicStyle")
            if (musicStyle != null) {
                when (musicStyle) {
                    "kMusicalStyleCountry" -> musicStyle = "Country"
                    "kMusicalStyleLatin" -> musicStyle = "Latin"
                    "kMusicalStyleMetal" -> musicStyle = "Metal"
                    "kMusicalStylePop" -> musicStyle = "Pop"
                    "kMusicalStyleRnB" -> musicStyle = "RnB"
                    "kMusicalStyleClassical" -> musicStyle = "Classical"
                    "kMusicalStyleElectronic" -> musicStyle = "Electronic"
                    "kMusicalStyleJazz" -> musicStyle = "Jazz"
                    "kMusicalStyleRock" -> musicStyle = "Rock"
                    "kMusicalStyleHipHop" -> musicStyle = "Hip Hop"
                    "kMusicalStyleNotClassified" -> musicStyle = "Not Classified"
                    "kMusicalStyleReggae" -> musicStyle = "Reggae"
                    else -> musicStyle = "Undefined"
                }
            }
        }
    }

    private fun setUserLevelExpertise(userInParse: ParseUser) {

        if (!userOptedOutFromAnalytics) {
            // Only three skill codes are recognised, and any other non-null value is stored as
            // Undefined.
            levelOfExpertise = userInParse.getString("levelOfExpertise")
            if (levelOfExpertise != null) {
                when (levelOfExpertise) {
                    "kSkillLevelNovice" -> levelOfExpertise = "Novice"
                    "kSkillLevelProfessional" -> levelOfExpertise = "Professional"
                    "kSkillLevelAdvanced" -> levelOfExpertise = "Advanced"
                    else -> levelOfExpertise = "Undefined"
                }
            }
        }
    }

    private fun setUserNewsletterPermission(userInParse: ParseUser) {

    }

    fun setUserLightSwitch(value: String) {
    }

    fun setUserVibrationSwitch(value: String) {
    }

    fun setPulseCounter(size: Int) {
        // The count is kept even when opted out; only the SbLog report is skipped.
        numberOfConnectedPulse = size
        if (!userOptedOutFromAnalytics) {
            SbLog.setNumberOfPulseConnected(size)
        }
    }

    fun setCoreCounter(size: Int) {
        // As with Pulses, the field updates regardless of opt-out and only the report is gated.
        numberOfConnectedCore = size
        if (!userOptedOutFromAnalytics) {
            SbLog.setNumberOfCoreConnected(size)
        }
    }

    fun userSignedUp(applicationContext: Context?) {
    }

    fun userLoggedIn() {
    }

    fun userOptOutValueChanged(context : Context, isOptedOut: Boolean) {
        // The preference is written before init runs, because init re-reads it and would otherwise
        // restore the old value.
        SharedPreferencesUtils.setBoolean(context, "analytics_opt_out", isOptedOut)
        userOptedOutFromAnalytics = isOptedOut
        if (!isOptedOut) {
            init(context)
            // Opting back in resends the stored profile only for registered users, while opting
            // out just stops later gated tracking.
            if(parseUtils.isRegistered()) {
                setUserProperties(parseUtils.getCurrentUser())
            }
        }
    }
}
