/*
 * Lists the screens the app can open on launch, each with a label string resource, and stores the
 * choice in shared preferences under its enum name. set saves the name, while get reads it back
 * only when PaywallSubscriptionManager.hasPlusEntitlement is true and otherwise returns Home.
 */
package com.fendebex.pulse.ui.settings.app.launch

import android.content.Context

import androidx.annotation.StringRes

import com.fendebex.commons.R
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager

enum class LaunchScreenPreference(
  @StringRes val displayLabelRes: Int
) {
  Home(R.string.HOME_TITLE),
  MetronomeSounds(R.string.TAB_BAR_METRONOME);

  companion object {
    private val defaultPreference = LaunchScreenPreference.Home
    var userClickedOnSkipForNow = false
    fun get(context: Context): LaunchScreenPreference {
      return try {
        when {
          PaywallSubscriptionManager.hasPlusEntitlement -> valueOf(
            SharedPreferencesUtils.getString(
              context,
              "launch_screen_preference"
            )
          )
          else -> defaultPreference
        }
      } catch (e: IllegalArgumentException) {
        // A stored string that matches no constant name makes valueOf throw, and that case falls
        // back to Home.
        defaultPreference
      }
    }
    fun set(context: Context, preference: LaunchScreenPreference) {
      SharedPreferencesUtils.setString(
        context,
        "launch_screen_preference",
        preference.name
      )
    }
  }
}
