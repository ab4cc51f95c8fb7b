/*
 * Routes app analytics to Facebook App Events and Mixpanel from one stateful singleton, with a
 * persisted opt-out flag that almost every method checks before sending anything. init must run
 * first: it loads the opt-out flag from shared preferences and builds the two wrappers that later
 * calls reach through nullable references, so calls made before it send nothing to either service.
 * Settings calls (tones, vibrations, lights, lock and click state, connected-device count) and the
 * profile helpers run by setUserProperties cache display strings in private fields.
 * trackMetronomeSessionEnd later reads those fields into its session events, timing the session
 * against the timestamp stored by trackMetronomeSessionStart.
 */
package com.fendebex.pulse.utilities.analytics

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.parse.ParseUser
import com.fendebex.commons.util.SbLog
import com.fendebex.commons.util.SbTimeUtils
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.commons.util.RhythmUtilities
import com.fendebex.pulse.utilities.datastore.ParseUtilities

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

object SBAnalyticsUtils {

  /**
   * Threshold in seconds, compared strictly, so a session of exactly 5.0 seconds is not tracked.
   */
  private const val MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION = 5.0

  /**
   * Loaded in init from the "analytics_opt_out" preference and changed by userOptOutValueChanged;
   * while true, nearly every method returns without sending anything.
   */
  private var userOptedOutFromAnalytics = false

  /**
   * Track Custom Facebook Events
   */
  private var fbAppEvents: FacebookCustomAppEvents? = null
  /**
   * Both wrappers stay null until setupFacebookAnalytics and setupMixpanel run, and every use goes
   * through a safe call, so earlier calls are silently skipped.
   */
  private var mixpanelAppEvents: MixpanelCustomAppEvents? = null

  /**
   * Millisecond timestamps from Date; startTime stays 0.0 until trackMetronomeSessionStart sets
   * it.
   */
  private var startTime: Double = 0.0
  private var endTime: Double = 0.0
  /**
   * Written as a side effect of didMetronomeSessionLastAtLeastFiveSeconds and read afterwards by
   * trackMetronomeSessionEnd, so the check must run before the value is used.
   */
  private var timeSpentInSeconds: Double = 0.0
  /**
   * Set by setPulseCounter even while opted out, and read when a session ends and when deciding
   * the daily Mixpanel session gate.
   */
  private var numberOfConnectedDevices: Int = 0

  /**
   * Accent slots 1 to 3 match the "Standard", "Medium" and "Strong" accents in the setters below
   * and are sent as "Sound n", "Vibration n" and "Light n".
   */
  private var metronomeToneAccent1: String? = "Undefined"
  private var metronomeToneAccent2: String? = "Undefined"
  private var metronomeToneAccent3: String? = "Undefined"
  private var vibrationAccent1: String? = "Undefined"
  private var vibrationAccent2: String? = "Undefined"
  private var vibrationAccent3: String? = "Undefined"
  private var lightAccent1: String? = "Undefined"
  private var lightAccent2: String? = "Undefined"
  private var lightAccent3: String? = "Undefined"

  /**
   * Profile and switch values below start null and are filled by the setUser helpers; lockState
   * also keeps its last value because some switch events leave it unchanged.
   */
  private var lockState: String? = null
  private var clickState: String? = null
  private var instrument: String? = null
  private var musicStyle: String? = null
  private var musicTeacher: String? = null
  private var memberOfABand: String? = null
  private var levelOfExpertise: String? = null

  /**
   * Facebook is wired only when not opted out; when a Parse user exists, its objectId becomes the
   * Facebook user ID.
   */
  fun setupFacebookAnalytics(context: Context) {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents = FacebookCustomAppEvents.instance
      fbAppEvents?.api = AppEventsLogger.newLogger(context)
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        AppEventsLogger.setUserID(userInParse.objectId)
      }
    }
  }

  /**
   * Runs regardless of the opt-out flag, so the Mixpanel wrapper exists even for opted-out users
   * and only the per-call checks keep data from being sent.
   */
  fun setupMixpanel(context: Context) {
    mixpanelAppEvents = MixpanelCustomAppEvents.instance
    mixpanelAppEvents?.api = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN", true)
  }

  /**
   * The flag must be read before setupFacebookAnalytics, which checks it; the Mixpanel distinct
   * id, when available, is handed to SbLog so both share one identifier.
   */
  fun init(context: Context) {
    userOptedOutFromAnalytics = SharedPreferencesUtils.getBoolean(context, "analytics_opt_out", false)
    setupMixpanel(context)
    setupFacebookAnalytics(context)
    val distinctId = mixpanelAppEvents?.api?.distinctId
    if (distinctId != null) {
      SbLog.setDistinctId(distinctId)
    }
  }

  /**
   * Stored ids become display strings: tones default to id 5 and lights to 99, which setUserLight
   * maps to "Undefined". Light values pass through setUserLight, which also pushes them to
   * Mixpanel people when a user is logged in, and is skipped entirely while opted out, whereas
   * tone and vibration fields are always refreshed.
   */
  fun initToneVibrationLightValue(context: Context) {
    metronomeToneAccent1 = RhythmUtilities.getToneStringForId(SharedPreferencesUtils.getInt(context, "metronome_accent_id_0", 5))
    metronomeToneAccent2 = RhythmUtilities.getToneStringForId(SharedPreferencesUtils.getInt(context, "metronome_accent_id_1", 5))
    metronomeToneAccent3 = RhythmUtilities.getToneStringForId(SharedPreferencesUtils.getInt(context, "metronome_accent_id_2", 5))

    val lightAccent1IntVal = SharedPreferencesUtils.getInt(context, "metronome_light_accent_0", 99)
    val lightAccent2IntVal = SharedPreferencesUtils.getInt(context, "metronome_light_accent_1", 99)
    val lightAccent3IntVal = SharedPreferencesUtils.getInt(context, "metronome_light_accent_2", 99)

    vibrationAccent1 = SharedPreferencesUtils.getString(context, "metronome_vibration_accent_0", "Undefined")
    vibrationAccent2 = SharedPreferencesUtils.getString(context, "metronome_vibration_accent_1", "Undefined")
    vibrationAccent3 = SharedPreferencesUtils.getString(context, "metronome_vibration_accent_2", "Undefined")

    setUserLight(0, lightAccent1IntVal)
    setUserLight(1, lightAccent2IntVal)
    setUserLight(2, lightAccent3IntVal)
  }

  /**
   * Sends queued Mixpanel events now rather than waiting for the library's own schedule.
   */
  fun flush() {
    mixpanelAppEvents?.api?.flush()
  }

  /**
   * Track App Opens (First Time Use)
   */
  fun trackAppFirstUse() {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents?.trackAppInstall()
      mixpanelAppEvents?.trackAppFirstUse()
    }
  }

  fun trackAppOpens() {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents?.trackAppOpen()
      mixpanelAppEvents?.trackAppOpen()
    }
  }

  /**
   * Track Metronome Play Session (Facebook + Mixpanel)
   */
  fun trackMetronomeSessionStart() {
    // The timestamp is recorded even when opted out, so a later opt-in still measures this
    // session; Mixpanel timeEvent makes the next "Playandpause" event carry its elapsed duration.
    startTime = java.util.Date().getTime().toDouble()
    if (!userOptedOutFromAnalytics) {
      mixpanelAppEvents?.api?.timeEvent("Playandpause")
    }
  }

  /**
   * Feeds the app-review prompt counter only for sessions longer than five seconds; like
   * trackMetronomeSessionEnd, it re-measures the duration from startTime at the moment it is
   * called.
   */
  fun trackMetronomeSessionEndAndIncrementCounter(context: Context) {
    if (didMetronomeSessionLastAtLeastFiveSeconds()) {
      SharedPreferencesUtils.incrementValueOnlyIfAppReviewPromptIsEnabled(context, "metronome_stopped")
    }
  }

  /**
   * Only sessions longer than five seconds are reported. Facebook gets every such session, with
   * profile fields only for a logged-in Parse user. Mixpanel gets it only when
   * shouldTrackSessionToMixpanel says this is the first session today, or the first today with a
   * device. The SbLog counters grow for every qualifying session.
   */
  fun trackMetronomeSessionEnd(context: Context?) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()

      // Also sets timeSpentInSeconds, which every report below uses.
      if (didMetronomeSessionLastAtLeastFiveSeconds()) {
        val fbParams = Bundle()
        if (userInParse != null) {
          fbParams.putString("Instrument", instrument)
          fbParams.putString("Music Style", musicStyle)
          fbParams.putString("Skill Level", levelOfExpertise)
          fbParams.putString("Music Teacher", musicTeacher)
          fbParams.putString("Music Group", memberOfABand)
          fbParams.putInt("Number of SBP", numberOfConnectedDevices)
        }
        fbAppEvents?.trackMetronomeSessionWithDuration(timeSpentInSeconds, fbParams)

        // This call also writes today's timestamp into preferences, so a second qualifying session
        // on the same day with the same device state is not sent to Mixpanel.
        if (shouldTrackSessionToMixpanel(context)) {
          val mixParams = JSONObject()
          try {
            mixParams.put("Number of pulse connected", numberOfConnectedDevices)
            mixParams.put("Sound 1", metronomeToneAccent1)
            mixParams.put("Sound 2", metronomeToneAccent2)
            mixParams.put("Sound 3", metronomeToneAccent3)
            // Settings and profile properties are attached only for a logged-in user; an anonymous
            // session carries just the device count, the three sounds and the operating system.
            if (userInParse != null) {
              mixParams.put("Vibration 1", vibrationAccent1)
              mixParams.put("Vibration 2", vibrationAccent2)
              mixParams.put("Vibration 3", vibrationAccent3)
              mixParams.put("Light 1", lightAccent1)
              mixParams.put("Light 2", lightAccent2)
              mixParams.put("Light 3", lightAccent3)
              mixParams.put("Profile: Instrument", instrument)
              mixParams.put("Profile: Music Style", musicStyle)
              mixParams.put("Profile: Music Teacher", musicTeacher)
              mixParams.put("Profile: Music Group", memberOfABand)
              mixParams.put("User Level", levelOfExpertise)
              mixParams.put("Sound Switch", clickState)
            }
            mixParams.put("Operating System", "Android")
          } catch (e: JSONException) {
            SbLog.logToCloud(e)
          }
          // The last two arguments tell the wrapper whether a user is logged in and how many
          // devices were connected.
          mixpanelAppEvents?.trackMetronomeSessionWithDuration(timeSpentInSeconds, mixParams, userInParse != null, numberOfConnectedDevices)
        }

        SbLog.incrementNumberPlayPause()

        SbLog.incrementTimeSpent(SbTimeUtils.secondsInHours(timeSpentInSeconds))

        // Only sessions with exactly one connected device add to the single-device total; zero or
        // several add only to the overall time.
        if (numberOfConnectedDevices == 1) {
          SbLog.incrementTotalTime1SBP(SbTimeUtils.secondsInHours(timeSpentInSeconds))
        }
      }
    }
  }

  /**
   * Track Pulse Owner (Facebook + Mixpanel)
   */
  fun trackPulseOwner() {
    if (!userOptedOutFromAnalytics) {
      // The SbLog flag is set before the login check, so it is recorded even without a Parse user.
      SbLog.setIsPulseUser(true)
      if (ParseUtilities.getCurrentUser() != null) {
        // setOnce keeps the first value Mixpanel received, so later calls cannot change the owner
        // flag or first-use date already stored there.
        val isPulseOwnerFlag = if (ParseUtilities.isPulseUserFlag()) "Yes" else "No"

        fbAppEvents?.trackSBPOwner(isPulseOwnerFlag)
        mixpanelAppEvents?.api?.people?.setOnce("SBP Owner", isPulseOwnerFlag)

        val currentDate = SbTimeUtils.currentDateAsString()

        SbLog.setPulseConnectedFirstTime(currentDate)
        fbAppEvents?.trackFendebexPulseFirstUse()
        mixpanelAppEvents?.api?.people?.setOnce("SBP Date of First Use", currentDate)
      }
    }
  }

  fun trackSBPFirstConnection() {
    if (!userOptedOutFromAnalytics) {
      if (ParseUtilities.getCurrentUser() != null) {
        mixpanelAppEvents?.api?.track("SBP First Connection")
      }
    }
  }

  /**
   * Track survey function
   */
  fun trackHappySurvey(response: String) {
    // The survey answer is sent as the single "Response" property; a JSON failure only prints the
    // stack trace and the event is still sent.
    if (!userOptedOutFromAnalytics) {
      val mixParams = JSONObject()
      try {
        mixParams.put("Response", response)
      } catch (e: JSONException) {
        e.printStackTrace()
      }

      mixpanelAppEvents?.api?.track("Happy / Unhappy", mixParams)
    }
  }

  fun trackAppUsage(numberOfSessions: Int, connectedTimeDuration: Float, disconnectedTimeDuration: Float,
                    totalTimeDuration:
                    Float) {
  }

  fun trackBPMChange(startBPM: Float, endBPM: Float, secondsPassed: Float, interactionIdentifier:
  String) {
  }

  fun trackThemeLight(value: String) {
    if (!userOptedOutFromAnalytics) {
      SbLog.setTheme(value)
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Theme Light Colors", value)
      }
    }
  }

  fun trackFirmwareVersion(value: String) {
    if (!userOptedOutFromAnalytics) {
      SbLog.setFirmWareVersion(value)
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Firmware Version", value)
      }
    }

  }

  fun trackHardwareRevision(value: String) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Hardware Revision", value)
      }
    }
  }

  fun trackSilentMetronome(value: Boolean) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        // true (silent) maps to "Disabled" and false to "Enabled"; the value is sent to both SbLog
        // and Mixpanel only for a logged-in user.
        when (value.toString()) {
          "true"                  -> clickState = "Disabled"
          "false"                 -> clickState = "Enabled"
          else                    -> {
          }
        }
        SbLog.setClickState(clickState ?: "Disabled")
        mixpanelAppEvents?.api?.people?.set("Sound Switch", clickState)
      }
    }
  }

  /**
   * Track Share Button (Mixpanel)
   */
  fun trackShareButton() {
    if (!userOptedOutFromAnalytics) {
      mixpanelAppEvents?.api?.track("Share Button")
    }
  }

  fun trackShopButton() {
    if (!userOptedOutFromAnalytics) {
      mixpanelAppEvents?.api?.track("Shop Button")
    }
  }

  fun trackCustomerSupport() {
    if (!userOptedOutFromAnalytics) {
      mixpanelAppEvents?.api?.track("Customer Support")
    }
  }

  /**
   * Returns true when no session was recorded today, or when a device is connected and no device
   * session was recorded today. Example: a deviceless session this morning, then one with a device
   * now: the first check is true, the second false, so the result is true and both keys now hold
   * today's time.
   */
  private fun shouldTrackSessionToMixpanel(context: Context?): Boolean {
//We take into account that a session was started for the day regardless if a device was connected or not
    val hasStartedSessionForTheDay = getLastMetronomeSessionDateAndUpdateToNow(context, "last_metronome_session_day")

    // The device key is read and updated only while a device is connected, so deviceless sessions
    // never touch it.
    return if (numberOfConnectedDevices > 0) {
//We take into account that a session was started for the day while a device was connected
      val hasStartedSessionForTheDayWithDevice = getLastMetronomeSessionDateAndUpdateToNow(context, "last_metronome_session_day_with_device")
      !hasStartedSessionForTheDay || !hasStartedSessionForTheDayWithDevice
    } else !hasStartedSessionForTheDay
  }

  /**
   * Returns whether the stored time falls on today and, when it does not, overwrites it with now.
   * A missing key defaults to 0, the epoch, so the first ever call returns false and stores the
   * current time.
   */
  private fun getLastMetronomeSessionDateAndUpdateToNow(context: Context?, key: String): Boolean {
    val hasStartedSessionForTheDay = SbTimeUtils.isSameDayAsToday(Date(SharedPreferencesUtils.getLong(context, key, 0)))
    if (!hasStartedSessionForTheDay) {
      SharedPreferencesUtils.setLong(context, key, Date().time)
    }
    return hasStartedSessionForTheDay
  }

  /**
   * Milliseconds are divided by 1000 to get seconds. Example: start 1,000 and end 7,500 give 6.5
   * seconds, which passes; exactly 5,000 ms gives 5.0 and fails the strict comparison.
   */
  private fun didMetronomeSessionLastAtLeastFiveSeconds(): Boolean {
    endTime = java.util.Date().time.toDouble()
    timeSpentInSeconds = (endTime - startTime) / 1000f
    return MIN_TIME_ELAPSED_BEFORE_TRACKING_PULSE_SESSION < timeSpentInSeconds
  }

  /**
   * User Logged in - Identify user and track user properties
   */
  fun userLoggedIn() {
    // Mixpanel events and people records are both keyed on the Parse user's email, then the full
    // profile is pushed.
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.identify(userInParse.email)
        mixpanelAppEvents?.api?.people?.identify(userInParse.email)
        setUserProperties(userInParse)
      }
    }
  }

  /**
   * Unlike userLoggedIn, this aliases the email onto the current Mixpanel distinct id instead of
   * identifying, and also records Facebook's completed registration and the app's first-use date
   * when a context is given.
   */
  fun userSignedUp(context: Context?) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        SbLog.log("SBAnalyticsUtils", "UserInParse Signed up = $userInParse")
        fbAppEvents?.trackCompletedRegistration()
        mixpanelAppEvents?.api?.alias(userInParse.email, null)
        setUserProperties(userInParse)
        if (context != null) {
          setUserAppFirstUse(context)
        }
      }
    }
  }

  fun getUserOptedOut(): Boolean {
    return userOptedOutFromAnalytics
  }

  /**
   * Reads "date_first_use" from preferences, falling back to "Undefined", and setOnce keeps
   * whatever value Mixpanel received first.
   */
  fun setUserAppFirstUse(context: Context) {
    if (!userOptedOutFromAnalytics) {
      val dateFirstUse = SharedPreferencesUtils.getString(context, "date_first_use", "Undefined")
      mixpanelAppEvents?.api?.people?.setOnce("App Date of First Use", dateFirstUse)
    }
  }

  /**
   * "Standard", "Medium" and "Strong" select slots 1 to 3; any other accent leaves the slots
   * unchanged but still pushes all three to Mixpanel for a logged-in user.
   */
  fun setUserMetronomeTone(accent: String, toneId: Int) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      val toneValue = RhythmUtilities.getToneStringForId(toneId)
      when (accent) {
        "Standard" -> metronomeToneAccent1 = toneValue
        "Medium"   -> metronomeToneAccent2 = toneValue
        "Strong"   -> metronomeToneAccent3 = toneValue
      }
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.let {
          it.set("Sound 1", metronomeToneAccent1)
          it.set("Sound 2", metronomeToneAccent2)
          it.set("Sound 3", metronomeToneAccent3)
        }
      }
    }
  }

  /**
   * Uses the same accent-to-slot mapping as setUserMetronomeTone, storing the vibration string as
   * given.
   */
  fun setUserVibration(accent: String, vibrationType: String) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      when (accent) {
        "Standard" -> vibrationAccent1 = vibrationType
        "Medium"   -> vibrationAccent2 = vibrationType
        "Strong"   -> vibrationAccent3 = vibrationType
      }
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.let {
          it.set("Vibration 1", vibrationAccent1)
          it.set("Vibration 2", vibrationAccent2)
          it.set("Vibration 3", vibrationAccent3)
        }
      }
    }
  }

  /**
   * colorId 0 to 5 selects a name from the array; any other value, such as the default 99, leaves
   * "Undefined". Example: setUserLight(1, 2) stores "Blue" in lightAccent2. An id outside 0 to 2
   * changes no slot but still pushes the three current values.
   */
  fun setUserLight(id: Int, colorId: Int) {
    if (!userOptedOutFromAnalytics) {
      var lightColors = "Undefined"
      val colors = arrayOf("White", "Green", "Blue", "Pink", "No Color", "Azure")

      val userInParse = ParseUtilities.getCurrentUser()
      var i = 0
      while (i <= 5) {
        if (colorId == i) {
          lightColors = colors[i]
        }
        i++
      }
      when (id) {
        0    -> lightAccent1 = lightColors
        1    -> lightAccent2 = lightColors
        2    -> lightAccent3 = lightColors
        else -> {
        }
      }
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.let {
          it.set("Light 1", lightAccent1)
          it.set("Light 2", lightAccent2)
          it.set("Light 3", lightAccent3)
        }
      }
    }
  }

  fun setUserVibrationSwitch(value: String) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Vibration Switch", value)
      }
    }
  }

  fun setUserLightSwitch(value: String) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Light Switch", value)
      }
    }
  }

  /**
   * Maps switch events to one lock description. "allSwitch" sets both states directly; a "wheel"
   * or "tap" event with false sets a one-sided state unless both are already enabled. Any other
   * combination, such as "wheel" with true, keeps the previous lockState. Example: "allSwitch"
   * false, then "tap" false, stays "Both Enabled".
   */
  fun setUserLockSwitch(id: String, value: Boolean) {
    if (!userOptedOutFromAnalytics) {
      val userInParse = ParseUtilities.getCurrentUser()
      when {
        id.equals("allSwitch") && value.toString() == "true"    -> lockState = "Both Disabled"
        id.equals("allSwitch") && value.toString() == "false"   -> lockState = "Both Enabled"
        id.equals("wheel") && value.toString() == "false" && lockState != "Both Enabled" -> lockState = "Wheel Enabled & Tap Disabled"
        id.equals("tap") && value.toString() == "false" && lockState != "Both Enabled" -> lockState = "Tap Enabled & Wheel Disabled"
      }
      // SbLog receives "Undefined" while no rule has ever matched; Mixpanel receives the state
      // only for a logged-in user.
      SbLog.setLockState(lockState ?: "Undefined")
      if (userInParse != null) {
        mixpanelAppEvents?.api?.people?.set("Lock SBP", lockState)
      }
    }
  }

  /**
   * SUPER PROPERTIES - Registers the operating system as a Mixpanel super property.
   */
  fun setSuperProperties() {
    // A Mixpanel super property is attached to every later event from this device until reset
    // clears it.
    if (!userOptedOutFromAnalytics) {
      val properties = JSONObject()

      try {
        properties.put("Operating System", "Android")
      } catch (e: JSONException) {
        SbLog.log("JSON Exception " + e.message)
      }

      mixpanelAppEvents?.api?.registerSuperProperties(properties)
    }
  }

  /**
   * USER PROPERTIES
   */
  private fun setUserEmailAndName(userInParse: ParseUser) {
    // The email is always forwarded, while the name is skipped when "completeName" is missing.
    val userEmail = userInParse.email
    trackUserEmailChange(userEmail)
    val userName = userInParse.getString("completeName")
    if (userName != null) {
      trackUserNameChange(userName)
    }
  }

  fun trackUserEmailChange(email: String) {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents?.trackEmailChange(email)
      mixpanelAppEvents?.trackEmailChange(email)
    }
  }

  fun trackUserNameChange(name: String) {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents?.trackNameChange(name)
      mixpanelAppEvents?.trackNameChange(name)
    }
  }

  fun trackUserLevelChange(userLevel: Int) {
    if (!userOptedOutFromAnalytics) {
      fbAppEvents?.trackUserLevelChange(userLevel)
      mixpanelAppEvents?.trackUserLevelChange(userLevel)
    }
  }

  private fun setUserSignUpDate(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // "$created" is Mixpanel's reserved sign-up property; the dollar sign is escaped so Kotlin
      // does not read it as a template, and setOnce keeps the first date sent.
      mixpanelAppEvents?.api?.people?.setOnce("\$created", SbTimeUtils.dateAsString(userInParse.createdAt))
    }
  }

  /**
   * PRIVATE HELPERS
   */
  private fun setUserInstrument(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // The field is overwritten with the raw value first, so a missing key leaves it null and
      // nothing is sent. Known codes become display names and any unknown code becomes
      // "Undefined".
      instrument = userInParse.getString("instrument")
      if (instrument != null) {
        instrument = when (instrument) {
          "kInstrumentClassNotAMusician"  -> "Not A Musician"
          "kInstrumentClassKeys"          -> "Piano / Keyboard"
          "kInstrumentClassGuitar"        -> "Acoustic / Electric Guitar"
          "kInstrumentClassUkelele"       -> "Ukelele"
          "kInstrumentClassBassGuitar"    -> "Bass Guitar"
          "kInstrumentClassBrass"         -> "Brass"
          "kInstrumentClassWoodwind"      -> "Wood Wind"
          "kInstrumentClassHighStrings"   -> "Violin / Viola"
          "kInstrumentClassLowStrings"    -> "Cello / Double Bass"
          "kInstrumentClassVocal"         -> "Vocal"
          "kInstrumentClassPercussive"    -> "Drums / Percussion"
          "kInstrumentClassBrassReed"     -> "Brass Reed"
          "kInstrumentClassNotClassified" -> "Custom Instrument"
          else                            -> "Undefined"
        }
        fbAppEvents?.trackInstrumentChange(instrument)
        mixpanelAppEvents?.api?.people?.set("Profile: Instrument", instrument)
      }
    }
  }

  private fun setUserMusicStyle(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // Same pattern as the instrument: missing means null and nothing sent, an unknown code
      // becomes "Undefined".
      musicStyle = userInParse.getString("musicStyle")
      if (musicStyle != null) {
        musicStyle = when (musicStyle) {
          "kMusicalStylePop"            -> "Pop"
          "kMusicalStyleRock"           -> "Rock"
          "kMusicalStyleCountry"        -> "Country"
          "kMusicalStyleRnB"            -> "RnB"
          "kMusicalStyleElectronic"     -> "Electronic"
          "kMusicalStyleHipHop"         -> "Hip Hop"
          "kMusicalStyleJazz"           -> "Jazz"
          "kMusicalStyleMetal"          -> "Metal"
          "kMusicalStyleLatin"          -> "Latin"
          "kMusicalStyleReggae"         -> "Reggae"
          "kMusicalStyleClassical"      -> "Classical"
          "kMusicalStyleNotClassified"  -> "Not Classified"
          else                          -> "Undefined"
        }
        fbAppEvents?.trackMusicStyleChange(musicStyle)
        mixpanelAppEvents?.api?.people?.set("Profile: Music Style", musicStyle)
      }
    }
  }

  private fun setUserTeacher(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // The boolean becomes "Yes" or "No", and the result is cached for the session events.
      musicTeacher = if (userInParse.getBoolean("musicTeacher")) "Yes" else "No"
      fbAppEvents?.trackMusicTeacherChange(musicTeacher)
      mixpanelAppEvents?.api?.people?.set("Profile: Music Teacher", musicTeacher)
    }
  }

  private fun setUserMusicGroup(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      memberOfABand = if (userInParse.getBoolean("musicGroup")) "Yes" else "No"
      fbAppEvents?.trackMemberOfGroupChange(memberOfABand)
      mixpanelAppEvents?.api?.people?.set("Profile: Music Group", memberOfABand)
    }
  }

  private fun setUserLevelExpertise(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // Unknown skill codes become "Undefined"; the level also goes to SbLog, and Mixpanel stores
      // it as "Profile: Skill Level".
      levelOfExpertise = userInParse.getString("levelOfExpertise")
      if (levelOfExpertise != null) {
        levelOfExpertise = when (levelOfExpertise) {
          "kSkillLevelNovice"       -> "Novice"
          "kSkillLevelAdvanced"     -> "Advanced"
          "kSkillLevelProfessional" -> "Professional"
          else                      -> "Undefined"
        }
        SbLog.setLevel(levelOfExpertise ?: "Undefined")
        fbAppEvents?.trackLevelOfExpertiseChange(levelOfExpertise)
        mixpanelAppEvents?.api?.people?.set("Profile: Skill Level", levelOfExpertise)
      }
    }
  }

  private fun setUserBirthday(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      val birthday = userInParse.getDate("birthday")
      if (birthday != null) {
        fbAppEvents?.trackBirthdayChange(birthday)
        mixpanelAppEvents?.api?.people?.set("Profile: Birthday", birthday)
      }
    }
  }

  private fun setUserChosenCountry(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      val chosenCountry = userInParse.getString("country")
      if (chosenCountry != null) {
        fbAppEvents?.trackCountryChange(chosenCountry)
        mixpanelAppEvents?.api?.people?.set("Profile: Chosen Country", chosenCountry)
      }
    }
  }

  private fun setUserGender(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // Unlike the other profile mappings, values other than the two known codes are sent
      // unchanged, not replaced with "Undefined".
      var gender: String? = userInParse.getString("gender")
      if (gender != null) {
        if (gender == "kGenderMale") {
          gender = "Male"
        } else if (gender == "kGenderFemale") {
          gender = "Female"
        }
        fbAppEvents?.trackGenderChange(gender)
        mixpanelAppEvents?.api?.people?.set("Profile: Gender", gender)
      }
    }
  }

  private fun setUserOperatingSystem() {
    if (!userOptedOutFromAnalytics) {
      mixpanelAppEvents?.api?.people?.set("Operating System", "Android")
    }
  }

  private fun setUserNewsletterPermission(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
      // Only the Mixpanel wrapper receives this; Facebook gets no newsletter value.
      val userConfirmedPermission = if (userInParse.getBoolean("newsletterSignup")) "Yes" else "No"
      mixpanelAppEvents?.trackNewsletterPermission(userConfirmedPermission)
    }
  }

  /**
   * Runs every profile helper in turn; each also checks opt-out itself and updates the cached
   * fields read by trackMetronomeSessionEnd. userLoggedIn, userSignedUp and opting back in all
   * call it.
   */
  fun setUserProperties(userInParse: ParseUser) {
    if (!userOptedOutFromAnalytics) {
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
    }
  }

  fun setPulseCounter(count: Int) {
    // The count is stored before the opt-out check so session duration reports stay correct if the
    // user opts back in.
    numberOfConnectedDevices = count
    SbLog.log("NUMBER OF PULSE CONNECTED = $numberOfConnectedDevices")
    if (!userOptedOutFromAnalytics) {
      SbLog.setNumberOfPulseConnected(count)
    }
  }

  /**
   * The preference is saved before init runs, because init reads the flag back from preferences.
   * Opting out flushes and resets both services; opting in rebuilds them and re-identifies and
   * re-profiles a logged-in user, as userLoggedIn does.
   */
  fun userOptOutValueChanged(context: Context, optOut: Boolean) {
    SharedPreferencesUtils.setBoolean(context, "analytics_opt_out", optOut)
    userOptedOutFromAnalytics = optOut

    if (optOut) {
      resetAnalytics()
    }

    if (!optOut) {
      init(context)
      val userInParse = ParseUtilities.getCurrentUser()
      if (userInParse != null) {
        mixpanelAppEvents?.api?.identify(userInParse.email)
        mixpanelAppEvents?.api?.people?.identify(userInParse.email)
        setUserProperties(userInParse)
      }
    }
  }

  /**
   * Facebook events are flushed before its user ID is cleared, and Mixpanel reset drops its stored
   * identity and super properties, so a later opt-in needs identify and setSuperProperties again.
   */
  fun resetAnalytics() {
    fbAppEvents?.api?.flush()
    AppEventsLogger.clearUserID()
    mixpanelAppEvents?.api?.reset()
  }

  fun trackPulseSessionEnd(context: Context, sessionStartDate: Date?) {
  }
}
