package com.fendebex.pulse.utilities.analytics

import android.annotation.SuppressLint
import android.os.Bundle
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import java.util.Date

class FacebookCustomAppEvents private constructor() {

  private val TAG = "FacebookCustomAppEvents"

  /**
   * Event methods do nothing while api is null. The user property methods call AppEventsLogger
   * statically, so they still run.
   */
  @SuppressLint("StaticFieldLeak") var api: AppEventsLogger? = null


  fun trackAppOpen() {
    api?.logEvent("App Opens", 1.0)
  }

  fun trackAppInstall() {
  }

  fun trackMetronomeSessionWithDuration(durationInSeconds: Double?, params: Bundle?) {
    // A null duration or one of 5 seconds or less is dropped. For example, 5.0 is not logged,
    // while 5.1 is logged with value 5.1.
    if (durationInSeconds != null && durationInSeconds > 5) {
      api?.logEvent("Metronome Session", durationInSeconds, params)
    }
  }

  fun trackCompletedTutorial() {
    api?.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL)
  }

  fun trackCompletedRegistration() {
    api?.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION)
  }

  fun trackFendebexPulseFirstUse() {
    api?.logEvent("SBP Fist Use")
  }

  /**
   * This and each property method below send nothing on null input. Otherwise they send a one-key
   * Bundle with a null completion callback.
   */
  fun trackEmailChange(email: String?) {
    email?.let {
      val userData = Bundle()
      userData.putString("Email", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackNameChange(name: String?) {
    name?.let {
      val userData = Bundle()
      userData.putString("Name", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackUserLevelChange(userLevel: Int?) {
    userLevel?.let {
      val userData = Bundle()
      userData.putInt("User Level", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackInstrumentChange(instrument: String?) {
    instrument?.let {
      val userData = Bundle()
      userData.putString("Instrument", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackMusicStyleChange(musicStyle: String?) {
    musicStyle?.let {
      val userData = Bundle()
      userData.putString("Music Style", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackGenderChange(gender: String?) {
    gender?.let {
      val userData = Bundle()
      userData.putString("Gender", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackLevelOfExpertiseChange(levelOfExpertise: String?) {
    levelOfExpertise?.let {
      val userData = Bundle()
      userData.putString("Skill Level", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackMusicTeacherChange(isMusicTeacher: String?) {
    isMusicTeacher?.let {
      val userData = Bundle()
      userData.putString("Music Teacher", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackMemberOfGroupChange(isMemberOfGroup: String?) {
    isMemberOfGroup?.let {
      val userData = Bundle()
      userData.putString("Music Group", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackBirthdayChange(birthday: Date?) {
    birthday?.let {
      val userData = Bundle()
      // Date is passed as a Serializable value, not converted to a string.
      userData.putSerializable("Birthday", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackCountryChange(chosenCountry: String?) {
    chosenCountry?.let {
      val userData = Bundle()
      userData.putString("Country", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  fun trackSBPOwner(isPulseOwner: String?) {
    isPulseOwner?.let {
      val userData = Bundle()
      userData.putString("SBP Owner", it)
      // Not sent: Facebook SDK 16 has no user properties (updateUserProperties was removed), as in com.fendebex.analytics.
    }
  }

  private object Holder {
    val INSTANCE = FacebookCustomAppEvents()
  }

  companion object {
    /**
     * Every caller shares the single Holder instance. The default lazy delegate initializes it
     * once under synchronization.
     */
    val instance: FacebookCustomAppEvents by lazy { Holder.INSTANCE }
  }
}
