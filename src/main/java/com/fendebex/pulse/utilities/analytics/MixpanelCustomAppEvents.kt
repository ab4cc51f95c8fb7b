/*
 * Forwards app events and user profile values to a Mixpanel client held in the mutable api field,
 * and until that field is set every method does nothing. One shared instance is reached through
 * the lazily initialised companion property.
 */
package com.fendebex.pulse.utilities.analytics

import android.annotation.SuppressLint
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class MixpanelCustomAppEvents private constructor() {

  private val TAG = javaClass.simpleName

  @SuppressLint("StaticFieldLeak") var api: MixpanelAPI? = null


  fun trackAppOpen() {
    api?.people?.increment("App Opens", 1.0)
  }

  fun trackAppFirstUse() {
    api?.track("App First Use")
  }

  fun trackMetronomeSessionWithDuration(
      durationInHours: Double?,
      params: JSONObject?,
      isUserInParse: Boolean,
      numberOfConnectedDevices: Int
  ) {
    api?.track("Playandpause", params)
    // Playandpause is always tracked on the line above, but the people counters change only for a
    // user flagged isUserInParse with a positive duration.
    if (isUserInParse && durationInHours != null) {
      if (durationInHours > 0) {
        api?.people?.increment("Number of Playandpause", 1.0)
        api?.people?.increment("Total Time Played (hours)", durationInHours)
        // Only 1 to 3 devices get a per-count total; for example, 2 devices add the hours to the
        // counter named with 2 SBP.
        if (1 <= numberOfConnectedDevices && 3 >= numberOfConnectedDevices) {
          api?.people?.increment("Total Time Played with $numberOfConnectedDevices SBP (hours)",
              durationInHours)
        }
      }
    }
  }

  fun trackEmailChange(email: String?) {
    email?.let {
      // The escaped dollar sign makes the key the literal $email rather than a string template.
      api?.people?.set("\$email", it)
    }
  }

  fun trackNameChange(name: String?) {
    name?.let {
      api?.people?.set("\$name", it)
    }
  }

  fun trackUserLevelChange(userLevel: Int?) {
    userLevel?.let {
      api?.people?.set("User Level", it)
    }
  }

  fun trackNewsletterPermission(permission: String) {
    api?.people?.set("Newsletter Permission", permission)
  }

  private object Holder {
    val INSTANCE = MixpanelCustomAppEvents()
  }

  companion object {
    val instance: MixpanelCustomAppEvents by lazy { Holder.INSTANCE }
  }
}
