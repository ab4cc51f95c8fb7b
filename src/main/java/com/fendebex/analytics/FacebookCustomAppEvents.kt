/*
 * Sends app analytics events to the Facebook SDK through one shared instance. Callers assign
 * `api`, and every method that logs goes through `api?.`, so until it is assigned those calls
 * record nothing. Simple events pass only a name, session events also pass a numeric value, and
 * card events pass a parameter bundle. The profile-change methods build a bundle keyed by the
 * field name, and only for non-null input.
 */
package com.fendebex.analytics

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.fendebex.devices.constants.CoreProductVariant
import java.util.Date

class FacebookCustomAppEvents private constructor() {

    private val TAG = "FacebookCustomAppEvents"

    /**
     * The holder's INSTANCE is built when Holder is first touched, and the lazy `instance` defers
     * even that until first read, so there is only one object for the process.
     */
    private object Holder {
        val INSTANCE = FacebookCustomAppEvents()
    }

    companion object {
        val instance: FacebookCustomAppEvents by lazy { Holder.INSTANCE }
    }

    /**
     * Public and nullable: it must be assigned before any event is logged, and any caller can
     * replace or clear it.
     */
    var api: AppEventsLogger? = null

    fun trackAppOpen() {
        // The 1.0 is the value to sum, so each open adds one to the event's total.
        api?.logEvent("App Opens", 1.0)
    }

    fun trackAppInstall() {
    }

    /**
     * A null duration, or one of 5 seconds or less, is dropped; for example 4.9 logs nothing,
     * while 6.0 logs "Metronome Session" with 6.0 as its value, plus params when given.
     */
    fun trackMetronomeSessionWithDuration(durationInSeconds: Double?, params: Bundle?) {
        if (durationInSeconds != null && durationInSeconds > 5.0) {
            api?.logEvent("Metronome Session", durationInSeconds, params)
        }
    }

    fun trackCompletedTutorial() {
        // This is the SDK's standard tutorial-completion event name, so it is reported as a
        // standard event rather than a custom one.
        api?.logEvent("fb_mobile_tutorial_completion")
    }

    fun trackCompletedRegistration() {
        api?.logEvent("fb_mobile_complete_registration")
    }

    fun trackFendebexPulseFirstUse() {
        api?.logEvent("SBP Fist Use")
    }

    fun trackFendebexCoreFirstUse() {
        api?.logEvent("Core First Use")
    }

    /**
     * A new Bundle is built on each call, so parameters never carry over between card events.
     */
    fun trackHomeCardOpened(cardName: String) {
        val params = Bundle()
        params.putString("Card Name", cardName)
        api?.logEvent("Home Card", params)
    }

    fun trackEmailChange(email: String?) {
        if (email != null) {
            val params = Bundle()
            params.putString("Email", email)
            // TODO Email not catched by Facebook
        }
    }

    fun trackNameChange(name: String?) {
        if (name != null) {
            val params = Bundle()
            params.putString("Name", name)
            // TODO Name not catched by Facebook
        }
    }

    fun trackUserLevelChange(userLevel: Int?) {
        if (userLevel != null) {
            val params = Bundle()
            // User level is stored as an int, while the other profile fields are stored as
            // strings.
            params.putInt("User Level", userLevel)
            // TODO User Level not catched by Facebook
        }
    }

    fun trackInstrumentChange(instrument: String?) {
        if (instrument != null) {
            val params = Bundle()
            params.putString("Instrument", instrument)
            // TODO Instrument not catched by Facebook
        }
    }

    fun trackMusicStyleChange(musicStyle: String?) {

        if (musicStyle != null) {
            val params = Bundle()
            params.putString("Music Style", musicStyle)
            // TODO Music Style not catched by Facebook
        }
    }

    fun trackGenderChange(gender: String?) {
        if (gender != null) {
            val params = Bundle()
            params.putString("Gender", gender)
            // TODO Gender not catched by Facebook
        }
    }

    fun trackLevelOfExpertiseChange(levelOfExpertise: String?) {
        if (levelOfExpertise != null) {
            val params = Bundle()
            params.putString("Skill Level", levelOfExpertise)
            // TODO Skill Level not catched by Facebook
        }
    }

    fun trackMusicTeacherChange(isMusicTeacher: String?) {
        if (isMusicTeacher != null) {
            val params = Bundle()
            params.putString("Music Teacher", isMusicTeacher)
            // TODO Music Teacher not catched by Facebook
        }
    }

    fun trackMemberOfGroupChange(isMemberOfGroup: String?) {

        if (isMemberOfGroup != null) {
            val params = Bundle()
            params.putString("Music Group", isMemberOfGroup)
            // TODO Music Group not catched by Facebook
        }
    }

    fun trackBirthdayChange(birthday: Date?) {
        if (birthday != null) {
            val params = Bundle()
            // Bundle has no Date setter, so the Date goes in as a Serializable.
            params.putSerializable("Birthday", birthday)
            // TODO Birthday not catched by Facebook
        }
    }

    fun trackCountryChange(chosenCountry: String?) {
        if (chosenCountry != null) {
            val params = Bundle()
            params.putString("Country", chosenCountry)
            // TODO Country not catched by Facebook
        }
    }

    fun trackPulseUser(isPulseUser: String?) {

        if (isPulseUser != null) {
            val params = Bundle()
            params.putString("SBP Owner", isPulseUser)
            // TODO SBP Owner not catched by Facebook
        }
    }

    /**
     * isCoreUser becomes the value under a property name chosen by variant, and nothing is built
     * when isCoreUser is null.
     */
    fun trackCoreUser(isCoreUser: String?, variant: CoreProductVariant) {
        if (isCoreUser != null) {
            // Used as an expression with no else branch, this when must cover every
            // CoreProductVariant constant, so adding a constant will not compile until it is
            // mapped here.
            val coreUserProperty = when (variant) {
                CoreProductVariant.POLYCARBONATE -> {
                    "Core Polycarbonate User"
                }
                CoreProductVariant.STEEL -> {
                    "Core Steel User"
                }
                CoreProductVariant.IVORY -> {
                    "Core Ivory User"
                }
                CoreProductVariant.CARBON -> {
                    "Core Carbon User"
                }
                CoreProductVariant.POLYCARBONATE_BLUE -> {
                    "Core Polycarbonate Blue User"
                }
                CoreProductVariant.POLYCARBONATE_BLACK -> {
                    "Core Polycarbonate Black User"
                }
                CoreProductVariant.INVALID -> {
                    ""
                }
            }
            // This blank check is what filters out CoreProductVariant.INVALID, which maps to an
            // empty name.
            if (coreUserProperty.isNotBlank()) {
                val params = Bundle()
                params.putString(coreUserProperty, isCoreUser)
                // TODO Core User not catched by Facebook
            }
        }
    }

    fun trackUserIsMultipleWearableUser() {
        val params = Bundle()
        params.putString("Multiple Wearable User", "Yes")
        // TODO Multiple Wearable User not catched by Facebook
    }
}
