/*
 * Keeps the app's analytics state in one process-wide object. That state is an opt-out flag cached
 * from shared preferences, in-memory profile strings (instrument, style, expertise, lock state,
 * and per-accent tone, vibration and light), and timestamps for metronome sessions. Many methods
 * return early when the user has opted out; the rest forward values to SbLog or update counters in
 * shared preferences. Device-connection events go through checkAndUpdateUserLevelOnConnectionEvent
 * into the level, Core and multi-wearable helpers, which put fields on the current Parse user and
 * save it with saveEventually. Until init runs with a context, the opt-out flag stays false and
 * tracking proceeds.
 */
package com.fendebex.analytics

import android.content.Context

import com.parse.GetCallback
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.fendebex.analytics.contracts.GattManagerAnalytics
import com.fendebex.commons.parse.OneParseObjectQueryResultListener
import com.fendebex.commons.parse.ParseErrorHandler
import com.fendebex.commons.parse.ParseUtils
import com.fendebex.commons.parse.logIfErrored
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.constants.CoreProductVariant
import com.fendebex.devices.constants.SbDeviceType
import com.fendebex.user.contracts.UserAnalyticsInitiatior
import com.fendebex.user.utils.ParseUserUtils

import java.util.ArrayList
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Implementing both contracts lets this same singleton be passed as the initiator when
 * onUserLoggedOut asks parseUtils to log in an anonymous user.
 */
object SBAnalyticsUtils : GattManagerAnalytics, UserAnalyticsInitiatior {
    /**
     * Seconds; the comparison is strictly greater-than, so a session of exactly 5.0 seconds is not
     * counted.
     */
    private val MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION = 5.0
    private val TAG = javaClass.simpleName

    /**
     * Stays null until setUserLockSwitch matches a branch; SbLog then receives "Undefined" in its
     * place.
     */
    private var lockState: String? = null
    private var clickState: String? = null
    private var numberOfConnectedPulse: Int = 0
    private var numberOfConnectedCore: Int = 0
    private var numberOfSongsLoaded: Int = 0
    /**
     * startTime and endTime hold milliseconds since the epoch as Double; timeSpentInSeconds is
     * derived from them by didMetronomeSessionLastAtLeastFiveSeconds.
     */
    private var startTime: Double = 0.toDouble()
    private var endTime: Double = 0.toDouble()
    private var timeSpentInSeconds: Double = 0.toDouble()
    /**
     * Cached copy of the "analytics_opt_out" preference that gates most tracking; defaults to
     * false.
     */
    private var userOptedOutFromAnalytics: Boolean = false

    private var instrument: String? = null
    private var levelOfExpertise: String? = null
    private var musicStyle: String? = null
    private var musicTeacher: String? = null
    private var memberOfABand: String? = null

    /**
     * Source of the current Parse user, the registration check and the stored Core, Pulse and
     * multi-wearable flags.
     */
    private var parseUtils = ParseUserUtils()

    /**
     * Accent fields 1 to 3 correspond to preference suffixes _0 to _2 and to the accent names
     * "Standard", "Medium" and "Strong".
     */
    private var vibrationAccent1 = "Undefined"
    private var vibrationAccent2 = "Undefined"
    private var vibrationAccent3 = "Undefined"
    private var lightAccent1 = "Undefined"
    private var lightAccent2 = "Undefined"
    private var lightAccent3 = "Undefined"
    private var metronomeToneAccent1 = "Undefined"
    private var metronomeToneAccent2 = "Undefined"
    private var metronomeToneAccent3 = "Undefined"

    private var trackedCardNames = ArrayList<String>()

    val userOptedOut: Boolean
        get() = userOptedOutFromAnalytics

    /**
     * A null context leaves the cached flag as it was, so a previously loaded opt-out survives.
     */
    fun init(context: Context?) {

        if (context != null) {
            userOptedOutFromAnalytics =
                    SharedPreferencesUtils.getBoolean(context, "analytics_opt_out", false)
        }
    }

    /**
     * Tone ids default to 5 and light color ids to 99. A 99 lies outside setUserLight's color
     * indices 0..5, so a missing light preference becomes "Undefined". Only the lights pass
     * through setUserLight, which is gated by opt-out; tones and vibrations are overwritten either
     * way.
     */
    fun initToneVibrationLightValue(context: Context) {
        metronomeToneAccent1 = RhythmUtilities.getToneStringForId(
            SharedPreferencesUtils.getInt(context, "metronome_accent_id_0", 5))
        metronomeToneAccent2 = RhythmUtilities.getToneStringForId(
            SharedPreferencesUtils.getInt(context, "metronome_accent_id_1", 5))
        metronomeToneAccent3 = RhythmUtilities.getToneStringForId(
            SharedPreferencesUtils.getInt(context, "metronome_accent_id_2", 5))

        val light1 = SharedPreferencesUtils.getInt(context, "metronome_light_accent_0", 99)
        val light2 = SharedPreferencesUtils.getInt(context, "metronome_light_accent_1", 99)
        val light3 = SharedPreferencesUtils.getInt(context, "metronome_light_accent_2", 99)

        vibrationAccent1 = SharedPreferencesUtils.getString(context,
            "metronome_vibration_accent_0", "Undefined")
        vibrationAccent2 = SharedPreferencesUtils.getString(context,
            "metronome_vibration_accent_1", "Undefined")
        vibrationAccent3 = SharedPreferencesUtils.getString(context,
            "metronome_vibration_accent_2", "Undefined")

        setUserLight(0, light1)
        setUserLight(1, light2)
        setUserLight(2, light3)
    }

    fun userSignedUp(context: Context) {

    }

    fun userLoggedIn() {
    }

    /**
     * Resets the valid-session counter, the distinct-day open count and the tracking-conditions
     * flag before the anonymous login, so the next user starts counting from zero.
     */
    fun onUserLoggedOut(context: Context) {
        SharedPreferencesUtils.setInt(context, "metronome_valid_session", 0)
        SharedPreferencesUtils.setInt(context, "number_of_app_opens_on_distinct_days", 0)
        SharedPreferencesUtils.setBoolean(context, "analytics_conditions_met_for_tracking", false)
        if (SharedPreferencesUtils.getBoolean(context, "analytics_conditions_met_for_tracking", false)) {
            SharedPreferencesUtils.setBoolean(context, "analytics_conditions_met_for_tracking", false)
        }
        parseUtils.loginAnonymousUserIfNeeded(context, this)
    }

    fun deleteMixpanelAnonymousProfile() {

    }


    /**
     * Stores the choice before updating the cache. Opting out only changes the flag and keeps the
     * in-memory properties. Opting back in reloads the preference and, for a registered user,
     * re-pushes the profile.
     */
    fun userOptOutValueChanged(context: Context, optOut: Boolean) {
        SharedPreferencesUtils.setBoolean(context, "analytics_opt_out", optOut)
        userOptedOutFromAnalytics = optOut

        if (!optOut) {
            init(context)

            if (parseUtils.isRegistered()) {
                setUserProperties(parseUtils.getCurrentUser())
            }

        }
    }

    //region --- Groups of User Properties
    fun setUserProperties(userInParse: ParseUser?) {
        // Does nothing when the user has opted out or is null. For an unregistered user it ends by
        // writing userLevel 0 through trackUserLevelChange, which triggers a save.
        if (!userOptedOutFromAnalytics) {

            if (userInParse != null) {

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
                if (!parseUtils.isRegistered()) {
                    trackUserLevelChange(0)
                }

            }

        }
    }

    /**
     * Only registered users have their email and "completeName" forwarded.
     */
    private fun setUserEmailAndName(userInParse: ParseUser) {
        if (parseUtils.isRegistered()) {
            val userEmail = userInParse.email
            trackUserEmailChange(userEmail)

            val userName = userInParse.getString("completeName")
            trackUserNameChange(userName)
        }
    }

    private fun setUserSignUpDate(userInParse: ParseUser) {
    }

    private fun setUserInstrument(userInParse: ParseUser) {
        if (!userOptedOutFromAnalytics) {
            // A missing "instrument" field leaves the property null. A present but unknown key
            // becomes "Undefined"; for example, "kInstrumentClassBrass" becomes "Brass".
            instrument = userInParse.getString("instrument")

            if (instrument != null) {
                when (instrument) {
                    "kInstrumentClassKeys" -> instrument = "Piano / Keyboard"
                    "kInstrumentClassGuitar" -> instrument = "Acoustic / Electric Guitar"
                    "kInstrumentClassVocal" -> instrument = "Vocal"
                    "kInstrumentClassHighStrings" -> instrument = "Violin / Viola"
                    "kInstrumentClassLowStrings" -> instrument = "Cello / Double Bass"
                    "kInstrumentClassBrass" -> instrument = "Brass"
                    "kInstrumentClassBrassReed" -> instrument = "Brass Reed"
                    "kInstrumentClassWoodwind" -> instrument = "Wood Wind"
                    "kInstrumentClassPercussive" -> instrument = "Drums / Percussion"
                    "kInstrumentClassUkelele" -> instrument = "Ukelele"
                    "kInstrumentClassBassGuitar" -> instrument = "Bass Guitar"
                    "kInstrumentClassNotAMusician" -> instrument = "Not A Musician"
                    "kInstrumentClassNotClassified" -> instrument = "Custom Instrument"
                    else -> instrument = "Undefined"
                }
            }
        }
    }

    private fun setUserMusicStyle(userInParse: ParseUser) {
        if (!userOptedOutFromAnalytics) {
            // Same mapping scheme as the instrument: a null field stays null, and unknown keys
            // become "Undefined".
            musicStyle = userInParse.getString("musicStyle")

            if (musicStyle != null) {
                when (musicStyle) {
                    "kMusicalStyleClassical" -> musicStyle = "Classical"
                    "kMusicalStyleCountry" -> musicStyle = "Country"
                    "kMusicalStyleElectronic" -> musicStyle = "Electronic"
                    "kMusicalStyleJazz" -> musicStyle = "Jazz"
                    "kMusicalStyleLatin" -> musicStyle = "Latin"
                    "kMusicalStyleMetal" -> musicStyle = "Metal"
                    "kMusicalStylePop" -> musicStyle = "Pop"
                    "kMusicalStyleRnB" -> musicStyle = "RnB"
                    "kMusicalStyleRock" -> musicStyle = "Rock"
                    "kMusicalStyleHipHop" -> musicStyle = "Hip Hop"
                    "kMusicalStyleReggae" -> musicStyle = "Reggae"
                    "kMusicalStyleNotClassified" -> musicStyle = "Not Classified"
                    else -> musicStyle = "Undefined"
                }
            }
        }
    }

    private fun setUserTeacher(userInParse: ParseUser) {
    }

    private fun setUserMusicGroup(userInParse: ParseUser) {
    }

    private fun setUserLevelExpertise(userInParse: ParseUser) {
        if (!userOptedOutFromAnalytics) {
            // Only three stored keys are recognised; any other non-null value becomes "Undefined".
            levelOfExpertise = userInParse.getString("levelOfExpertise")

            if (levelOfExpertise != null) {
                when (levelOfExpertise) {
                    "kSkillLevelNovice" -> levelOfExpertise = "Novice"
                    "kSkillLevelAdvanced" -> levelOfExpertise = "Advanced"
                    "kSkillLevelProfessional" -> levelOfExpertise = "Professional"
                    else -> levelOfExpertise = "Undefined"
                }
            }
        }
    }

    private fun setUserBirthday(userInParse: ParseUser) {
    }

    private fun setUserChosenCountry(userInParse: ParseUser) {
    }

    private fun setUserGender(userInParse: ParseUser) {
    }

    private fun setUserOperatingSystem() {

    }

    private fun setUserNewsletterPermission(userInParse: ParseUser) {
    }
    //endregion

    //region --- Get / Set user properties

    fun setUserMetronomeTone(accent: String, toneId: Int) {
        // The tone string is resolved before matching the accent, and an unrecognised accent name
        // leaves all three tones unchanged.
        if (!userOptedOutFromAnalytics) {
            val tone = RhythmUtilities.getToneStringForId(toneId)

            when (accent) {

                "Standard" -> { //0
                    metronomeToneAccent1 = tone
                }

                "Medium" -> { //1
                    metronomeToneAccent2 = tone
                }

                "Strong" -> { //2
                    metronomeToneAccent3 = tone
                }
            }
        }
    }

    /**
     * Folds individual switch events into one state string. "allSwitch" true gives "Both Disabled"
     * and false gives "Both Enabled". A wheel or tap event changes the state only when its value
     * is false and the state is not "Both Enabled". For example, after allSwitch false, wheel
     * false keeps "Both Enabled". Wheel or tap true never changes it. SbLog receives the current
     * state even when no branch matched.
     */
    fun setUserLockSwitch(id: String, value: Boolean) {
        if (!userOptedOutFromAnalytics) {
            if (id == "allSwitch" && value.toString() == "true") {
                lockState = "Both Disabled"

            } else if (id == "allSwitch" && value.toString() == "false") {
                lockState = "Both Enabled"

            } else if (id == "wheel" && value.toString() == "false" && lockState != "Both Enabled") {
                lockState = "Wheel Enabled & Tap Disabled"

            } else if (id == "tap" && value.toString() == "false" && lockState != "Both Enabled") {
                lockState = "Tap Enabled & Wheel Disabled"
            }
            SbLog.setLockState(lockState ?: "Undefined")
        }
    }

    fun setUserVibrationSwitch(value: String) {
    }

    fun setUserLightSwitch(value: String) {
    }

    fun setUserAppFirstUse(context: Context) {
    }

    fun setUserVibration(accent: String, vibrationType: String) {
        // Uses the same accent-name mapping as setUserMetronomeTone; any other name is ignored.
        if (!userOptedOutFromAnalytics) {
            when (accent) {
                "Standard" -> { //0
                    vibrationAccent1 = vibrationType
                }
                "Medium" -> { //1
                    vibrationAccent2 = vibrationType
                }
                "Strong" -> { //2
                    vibrationAccent3 = vibrationType
                }
            }
        }
    }

    fun setUserLight(id: Int, colorId: Int) {
        if (!userOptedOutFromAnalytics) {
            // colorId indexes this array, so 2 gives "Blue". Any value outside 0..5, such as the
            // default 99, keeps "Undefined". An id other than 0, 1 or 2 stores nothing.
            val colors = arrayOf("White", "Green", "Blue", "Pink", "No Color", "Azure")
            var color = "Undefined"

            for (i in colors.indices) {
                if (colorId == i) {
                    color = colors[i]
                }
            }

            when (id) {
                0 -> { //0
                    lightAccent1 = color
                }

                1 -> { //1
                    lightAccent2 = color
                }

                2 -> { //2
                    lightAccent3 = color
                }
            }
        }
    }

    /**
     * Marks the user as Core user and records the first Core connection date
     */
    private fun trackCoreUser(variant: CoreProductVariant) {
        // An INVALID variant returns before anything is logged; every other variant logs Core-user
        // true. The first-connection date is the current date, sent on each call for which
        // parseUtils reports any Core flag.
        if (!userOptedOutFromAnalytics) {
            var success = false
            success = when (variant) {
                CoreProductVariant.POLYCARBONATE,
                CoreProductVariant.STEEL,
                CoreProductVariant.IVORY,
                CoreProductVariant.CARBON,
                CoreProductVariant.POLYCARBONATE_BLUE,
                CoreProductVariant.POLYCARBONATE_BLACK -> true
                CoreProductVariant.INVALID ->  false
            }
            if (variant == CoreProductVariant.INVALID) return

            SbLog.setIsCoreUser(success)

            if (parseUtils.isAnyCoreUserFlag()) {
                val date = SbTimeUtils.currentDateAsString()
                SbLog.setCoreConnectedFirstTime(date)
            }
        }
    }

    /**
     * Marks the user as Pulse user and records the first Pulse connection date
     */
    private fun trackPulseUser() {
        // The Pulse flag comes from parseUtils; the connection date is logged only when it is
        // true. The method is reached from a successful userLevel save.
        if (!userOptedOutFromAnalytics) {
            val isPulse = parseUtils.isPulseUserFlag()
            SbLog.setIsPulseUser(isPulse)
            if (isPulse) {
                val date = SbTimeUtils.currentDateAsString()
                SbLog.setPulseConnectedFirstTime(date)
            }
        }
    }

    fun setCoreCounter(count: Int) {
        // The count is kept in memory even when the user has opted out; only forwarding to SbLog
        // is gated.
        numberOfConnectedCore = count

        if (!userOptedOutFromAnalytics) {
            SbLog.setNumberOfCoreConnected(count)
        }
    }

    fun setPulseCounter(count: Int) {
        // Same pattern as setCoreCounter: the count is always stored, and SbLog is updated only
        // without opt-out.
        numberOfConnectedPulse = count

        if (!userOptedOutFromAnalytics) {
            SbLog.setNumberOfPulseConnected(count)
        }
    }

    fun setNumberOfSongsLoaded(number: Int) {
        numberOfSongsLoaded = number
    }
    //endregion

    //region --- Track USER ENGAGEMENTS & Events
    override fun setupMixpanel(context: Context) {

    }

    override fun trackSbDeviceFirstConnection(sbDeviceType: SbDeviceType) {

    }

    override fun trackFirmwareVersion(firmwareVersion: String, sbDeviceType: SbDeviceType) {

        if (!userOptedOutFromAnalytics) {
            SbLog.setFirmWareVersion(firmwareVersion)
        }
    }

    override fun trackHardwareRevision(hardwareRevision: String, sbDeviceType: SbDeviceType) {

    }

    fun trackThemeLight(value: String) {

        if (!userOptedOutFromAnalytics) {
            SbLog.setTheme(value)
        }
    }

    /**
     * Marks the start of a metronome session; its end measures the session from here.
     */
    fun trackMetronomeSessionStart() {
        // Overwritten on each call, so a second start before an end measures from the later start.
        startTime = Date().time.toDouble()
    }

    /**
     * The helper call also refreshes endTime and timeSpentInSeconds. The "metronome_valid_session"
     * counter grows only while the tracking-conditions flag is unset. The play/pause count and the
     * time converted by secondsInHours are logged either way.
     */
    fun trackMetronomeSessionEnd(context: Context) {

        if (!userOptedOutFromAnalytics) {
            if (didMetronomeSessionLastAtLeastFiveSeconds()) {
                val secondsInHours = SbTimeUtils.secondsInHours(timeSpentInSeconds)
                if (!SharedPreferencesUtils.getBoolean(context, "analytics_conditions_met_for_tracking", false)) {
                    SharedPreferencesUtils.incrementValue(context, "metronome_valid_session")
                }

                SbLog.incrementNumberPlayPause()
                SbLog.incrementTimeSpent(secondsInHours)
            }
        }
    }

    /**
     * Not gated by opt-out. It recomputes the elapsed time, so calling it after
     * trackMetronomeSessionEnd moves endTime later.
     */
    fun trackMetronomeSessionEndAndIncrementCounter(context: Context) {
        if (didMetronomeSessionLastAtLeastFiveSeconds()) {
            SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(context, "metronome_stopped")
        }
    }

    /**
     * Example: start 1,000 ms and end 7,500 ms give 6.5 s, so the result is true. An end of 6,000
     * ms gives exactly 5.0 s, so the result is false.
     */
    private fun didMetronomeSessionLastAtLeastFiveSeconds(): Boolean {
        endTime = Date().time.toDouble()
        timeSpentInSeconds = (endTime - startTime) / 1000f
        return MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION < timeSpentInSeconds
    }

    fun trackUserEmailChange(email: String?) {

    }

    /**
     * When user changed name
     */
    fun trackUserNameChange(name: String?) {

    }

    fun trackHappySurvey(response: String) {

        if (!userOptedOutFromAnalytics) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("Response", response)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    fun trackLibraryUser() {
    }

    /**
     * Not gated by opt-out; any save error is passed to ParseErrorHandler.
     */
    fun trackUserFinishedCoreOnboarding() {
        val user = parseUtils.getCurrentUser()

        if (user != null) {
            val parseUser = user
            parseUser.put("isCoreOnboardingFinished", true)
            parseUser.saveEventually { e -> ParseErrorHandler.handleParseError(e) }
        }
    }

    /**
     * Not gated by opt-out. Once the save succeeds, installation targeting properties are
     * refreshed and Pulse status is logged; a failure is only logged.
     */
    fun trackUserLevelChange(userLevel: Int) {
        val user = parseUtils.getCurrentUser()

        if (user != null) {

            val parseUser = user
            parseUser.put("userLevel", userLevel)
            parseUser.saveEventually { e ->
                if (e == null) {
                    parseUtils.addTargetingPropertiesToInstallation()
                    trackPulseUser()
                } else {
                    SbLog.log(e)
                }
            }
        }
    }

    private fun getAnalyticsConfigurationFromParse(oneParseObjectQueryResultListener: OneParseObjectQueryResultListener) {

        // Asks for the first "AnalyticsConditions" row with version 1. The listener gets the
        // object only when logIfErrored returns true; otherwise no callback runs.
        val query = ParseQuery.getQuery<ParseObject>("AnalyticsConditions")
        query.whereEqualTo("version", 1)
        query.getFirstInBackground(GetCallback { `object`, e ->
            if (e.logIfErrored("AnalyticsConditions")) {
                oneParseObjectQueryResultListener.onSuccess(`object`)
            }
        })
    }


    private fun trackUserIsMultiWearableUser(save: Boolean) {
        // Puts the flag on the local user. It saves only when save is true or
        // ParseUtils().pulseFirstConnectedAt() is false; otherwise the flag waits for the caller's
        // save.
        val user = parseUtils.getCurrentUser()
        if (user != null) {
            val parseUser = user
            parseUser.put("isMultipleWearableUser", true)
            if (!ParseUtils().pulseFirstConnectedAt() || save) {
                parseUser.saveEventually(SaveCallback { e ->
                    if (e == null) {
                        parseUtils.addTargetingPropertiesToInstallation()
                    } else {
                        SbLog.log(e)
                    }
                })
            }
        }
    }

    /**
     * @param numberOfConnectedPulses number of connected Pulse devices
     * @param numberOfConnectedCorePolycarbonates number of connected Core polycarbonate devices
     * @param numberOfConnectedCoreSteels number of connected Core steel devices
     * @param numberOfConnectedCoreTwoSteels number of connected Core 2 steel devices
     * @param numberOfConnectedCoreTwoPolycarbonates number of connected Core 2 polycarbonate devices
     *
     * A connected Pulse sets the user level to 2 if it was below 3; two or more connected Pulses set it to 4.
     * Each connected Core variant sets its user flag if it is not set yet.
     * The multiple wearable flag is set once the user combines several wearables.
     * The user is saved whenever one of these flags was set.
     */
    fun checkAndUpdateUserLevelOnConnectionEvent(numberOfConnectedPulses: Int, numberOfConnectedCorePolycarbonates: Int,
                                                 numberOfConnectedCoreSteels: Int, numberOfConnectedCoreTwoSteels: Int,
                                                 numberOfConnectedCoreTwoPolycarbonates: Int) {

        // Anonymous users are skipped entirely, so none of the flags below change for them.
        if (parseUtils.isRegistered()) {

            val currentUser = parseUtils.getCurrentUser()
            if (currentUser != null) {
                val user = currentUser

                if (numberOfConnectedPulses > 0) { // When user connects one pulse
                    // A level of 0 here means "leave unchanged". For example, level 1 with one
                    // Pulse becomes 2, while level 3 with one Pulse writes nothing.
                    val tempUserLevel = if (user.getInt("userLevel") < 3) 2 else 0
                    val tempUserLevelAfterPulse = if (numberOfConnectedPulses > 1) 4 else tempUserLevel
                    if (tempUserLevelAfterPulse > 0) {
                        trackUserLevelChange(tempUserLevelAfterPulse)
                    }
                }
                // Records whether any Core flag was put in this call, so the final save still runs
                // when the multi-wearable branch is skipped. Each helper gets save false, so it
                // saves on its own only when coreFirstConnectedAt is false.
                var isCoreUser = false
                if (numberOfConnectedCorePolycarbonates > 0 && !parseUtils.isCorePolycarbonateUserFlag()) {
                    isCoreUser = true
                    trackUserIsNowCoreUser(CoreProductVariant.POLYCARBONATE, false)
                }
                if (numberOfConnectedCoreSteels > 0 && !parseUtils.isCoreSteelUserFlag()) {
                    isCoreUser = true
                    trackUserIsNowCoreUser(CoreProductVariant.STEEL, false)
                }
                if (numberOfConnectedCoreTwoSteels > 0 && !parseUtils.isCore2SteelUserFlag()) {
                    isCoreUser = true
                    trackUserIsNowCoreUser(CoreProductVariant.STEEL, false)
                }
                if (numberOfConnectedCoreTwoPolycarbonates > 0 && !parseUtils.isCore2PolyUserFlag()) {
                    isCoreUser = true
                    trackUserIsNowCoreUser(CoreProductVariant.POLYCARBONATE, false)
                }

                // Only the first-generation steel and polycarbonate counts feed these sums. For
                // example, one Core steel plus one Pulse gives 2, which counts as several
                // wearables.
                val isAnyCoreConnected = numberOfConnectedCoreSteels + numberOfConnectedCorePolycarbonates
                val isAnyCoreOrMoreThanTwoPulse = isAnyCoreConnected + numberOfConnectedPulses
                val isUserLevelFour = if (user.getInt("userLevel") == 4) 1 else 0
                val isAnyPulse = if (user.getInt("userLevel") >= 2) 1 else 0 // If already pulse connected before

                // Because && binds tighter than ||, any one test suffices: more than one device
                // now, level 4, a stored level of at least 2 with a Core now, or a stored Core
                // flag with a Pulse now. Once the multi-wearable flag is set, only isCoreUser
                // decides whether to save.
                if (!parseUtils.isMultipleWearableUserFlag() && (isAnyCoreOrMoreThanTwoPulse > 1 || isUserLevelFour != 0 || isAnyPulse != 0 && isAnyCoreConnected > 0 || parseUtils.isAnyCoreUserFlag() && numberOfConnectedPulses > 0)) { // Multi-gadget User
                    trackUserIsMultiWearableUser(false)

                } else if (!isCoreUser) { // No flag was set, nothing to save
                    return
                }

                // Persists the flags that the helpers put with save false; success refreshes the
                // installation targeting properties.
                user.saveEventually(SaveCallback { e ->
                    if (e == null) {
                        parseUtils.addTargetingPropertiesToInstallation()
                    } else {
                        SbLog.log(e)
                    }
                })
            }
        }
    }

    /**
     * trackCoreUser runs first and itself returns for INVALID. Here INVALID maps to a blank flag
     * and returns before touching the user. Other variants put their flag and save when save is
     * true or coreFirstConnectedAt is false.
     */
    fun trackUserIsNowCoreUser(variant: CoreProductVariant, save: Boolean) {
        trackCoreUser(variant)
        val currentUser = parseUtils.getCurrentUser()
        if (currentUser != null) {
            var userFlag = ""
            when (variant) {
                CoreProductVariant.POLYCARBONATE -> userFlag = "isCorePolycarbonateUser"
                CoreProductVariant.STEEL -> userFlag = "isCoreSteelUser"
                CoreProductVariant.IVORY -> userFlag = "isCoreIvoryUser"
                CoreProductVariant.CARBON -> userFlag = "isCoreCarbonUser"
                CoreProductVariant.POLYCARBONATE_BLUE -> userFlag = "isCorePolyCarbonBlueUser"
                CoreProductVariant.POLYCARBONATE_BLACK -> userFlag = "isCorePolyCarbonBlackUser"
                CoreProductVariant.INVALID -> userFlag = ""
            }
            if (userFlag.isBlank()) return
            val parseUser = currentUser
            parseUser.put(userFlag, true)
            if (!ParseUtils().coreFirstConnectedAt() || save) {
                parseUser.saveEventually(SaveCallback { e ->
                    if (e == null) {
                        parseUtils.addTargetingPropertiesToInstallation()
                    } else {
                        SbLog.log(e)
                    }
                })
            }
        }
    }
    //endregion
}
