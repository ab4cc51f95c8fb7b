/*
 * Supplies the NavDirections for each navigation action that leaves the app settings screen. Every
 * factory returns an ActionOnlyNavDirections that holds just an action id from R and carries no
 * arguments. A caller hands the result to a NavController's navigate call, which looks the id up
 * in the navigation graph. That call throws if the current destination defines no such action, so
 * each id here must match an action declared on the app settings destination.
 */
package com.fendebex.pulse.ui.settings.app

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.pulse.R

/**
 * The private constructor means the class is never instantiated, and callers reach every direction
 * through the companion object.
 */
class AppSettingsFragmentDirections private constructor() {
  companion object {
    /**
     * Each call builds a new object holding only the action id, so the target fragment gets no
     * arguments from this class.
     */
    fun actionFragmentAppSettingsToFragmentAppTheme(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentAppTheme)

    fun actionFragmentAppSettingsToFragmentAppIconSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentAppIconSettings)

    fun actionFragmentAppSettingsToFragmentAccentSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentAccentSettings)

    fun actionFragmentAppSettingsToFragmentLatencySettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentLatencySettings)

    fun actionFragmentAppSettingsToFragmentCountInSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentCountInSettings)

    fun actionFragmentAppSettingsToFragmentLaunchScreen(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentLaunchScreen)

    fun actionFragmentAppSettingsToFragmentLanguageSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentLanguageSettings)

    fun actionFragmentAppSettingsToFragmentToneSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentToneSettings)

    fun actionFragmentAppSettingsToFragmentMidiSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentMidiSettings)

    /**
     * Each of these factories differs from the others only in the action id it wraps.
     */
    fun actionFragmentAppSettingsToFragmentAbletonSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentAbletonSettings)

    fun actionFragmentAppSettingsToFragmentWheelSetting(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentWheelSetting)

    /**
     * Adding a destination means declaring the action in the graph and adding a matching factory
     * here.
     */
    fun actionFragmentAppSettingsToFragmentFootPedalInputMenu(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentAppSettings_to_fragmentFootPedalInputMenu)
  }
}
