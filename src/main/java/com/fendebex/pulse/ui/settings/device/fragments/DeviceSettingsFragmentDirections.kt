/*
 * Supplies the navigation actions that lead from the device settings screen to each of its
 * sub-settings screens. Every factory wraps a fixed action id in ActionOnlyNavDirections, so none
 * of them passes arguments. The wake lock screen, for instance, reads its device through
 * selectedSettingsDevice instead.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendebex.pulse.R

/**
 * The private constructor leaves the companion object as the only way to use this type.
 */
class DeviceSettingsFragmentDirections private constructor() {
  companion object {
    /**
     * Each result is meant for a NavController's navigate call, and the action id must exist in
     * the current graph or navigation fails at that call.
     */
    fun actionFragmentDeviceSettingsToFragmentDeviceName(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceName)

    fun actionFragmentDeviceSettingsToFragmentDbAlarm(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDbAlarm)

    fun actionFragmentDeviceSettingsToFragmentInteractionLock(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentInteractionLock)

    fun actionFragmentDeviceSettingsToFragmentAlarmSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentAlarmSettings)

    fun actionFragmentDeviceSettingsToFragmentDeviceWakeLock(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceWakeLock)

    fun actionFragmentDeviceSettingsToFragmentWristPlacement(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentWristPlacement)

    fun actionFragmentDeviceSettingsToFragmentDeviceNotifications(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceNotifications)

    fun actionFragmentDeviceSettingsToFragmentDeviceColor(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceColor)

    fun actionFragmentDeviceSettingsToFragmentDeviceVibrations(): NavDirections =
        ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceVibrations)
  }
}
