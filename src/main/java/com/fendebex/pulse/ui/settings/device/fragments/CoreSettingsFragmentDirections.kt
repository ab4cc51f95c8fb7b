/*
 * Builds NavDirections for each navigation action that leaves the device settings destination, so
 * callers hand a ready object to a NavController instead of passing raw action ids. Every factory
 * wraps one action id in an ActionOnlyNavDirections, which carries no arguments. Any destination
 * reached this way therefore gets nothing from this class and must find its data some other way.
 */
package com.fendebex.pulse.ui.settings.device.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.fendebex.pulse.R

/**
 * The private constructor means this class cannot be created from outside. Callers use only the
 * companion functions.
 */
class CoreSettingsFragmentDirections private constructor() {
    companion object {
        /**
         * Each factory returns a new ActionOnlyNavDirections on every call. The action id must
         * belong to the current destination in the navigation graph, or NavController.navigate
         * throws.
         */
        fun actionFragmentDeviceSettingsToFragmentDeviceName(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceName)
        }

        fun actionFragmentDeviceSettingsToFragmentDeviceColor(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceColor)
        }

        fun actionFragmentDeviceSettingsToFragmentWristPlacement(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentWristPlacement)
        }

        fun actionFragmentDeviceSettingsToFragmentAlarmSettings(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentAlarmSettings)
        }

        fun actionFragmentDeviceSettingsToFragmentDbAlarm(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDbAlarm)
        }

        fun actionFragmentDeviceSettingsToFragmentDeviceNotifications(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceNotifications)
        }

        /**
         * The wearable sync destination has its own onward action, built by
         * WearableSyncFragmentDirections.
         */
        fun actionFragmentDeviceSettingsToFragmentWearableSync(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentWearableSync)
        }

        fun actionFragmentDeviceSettingsToFragmentStepCounter(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentStepCounter)
        }

        fun actionFragmentDeviceSettingsToFragmentDeviceWakeLock(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceWakeLock)
        }

        fun actionFragmentDeviceSettingsToFragmentDeviceVibrations(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentDeviceVibrations)
        }

        fun actionFragmentDeviceSettingsToFragmentWearableAppDock(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentWearableAppDock)
        }

        fun actionFragmentDeviceSettingsToFragmentGuestMode(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_fragmentDeviceSettings_to_fragmentGuestMode)
        }
    }
}
