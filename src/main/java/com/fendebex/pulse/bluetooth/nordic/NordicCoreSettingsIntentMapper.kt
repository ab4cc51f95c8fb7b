/*
 * Turns product-layer setting values into lists of device settings mutations, with no state and no
 * device access. Each Flag pairs one DeviceSettingsField with a boolean. Boolean inputs either
 * pick a single field or fill a fixed group. Nullable notification inputs contribute only the
 * values that were actually given.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.wearable.settings.DeviceSettingsField
import com.fendebex.bluetooth.wearable.settings.DeviceSettingsMutation
import com.fendebex.commons.debug.bluetooth.SbBleDebugType

/** Pure mapping from product-layer intent values to device settings mutations. */
object NordicCoreSettingsIntentMapper {
    /**
     * Returns null rather than an empty list when the debug type has no mapped field, so a caller
     * can tell an unsupported type from an empty change. For example, RAISE_TO_WAKE with false
     * yields exactly one Flag(RAISE_TO_WAKE, false).
     */
    fun booleanMutations(type: SbBleDebugType, enabled: Boolean): List<DeviceSettingsMutation>? {
        val field = when (type) {
            SbBleDebugType.WRIST_PLACEMENT -> DeviceSettingsField.WRIST_PLACEMENT
            SbBleDebugType.ENABLE_VOLUME_ALARM -> DeviceSettingsField.VOLUME_ALARM
            SbBleDebugType.CLOCK_DISPLAY_12_24_HRS -> DeviceSettingsField.CLOCK_DISPLAY
            SbBleDebugType.RAISE_TO_WAKE -> DeviceSettingsField.RAISE_TO_WAKE
            SbBleDebugType.PRACTICE_TRACKING_LIGHT -> DeviceSettingsField.PRACTICE_TRACKING_LIGHT
            SbBleDebugType.ALARM_SETTINGS -> DeviceSettingsField.ALARM_START_STRONG
            SbBleDebugType.CHARGING_LIGHT_SETTINGS -> DeviceSettingsField.CHARGING_LED
            else -> null
        } ?: return null
        return listOf(DeviceSettingsMutation.Flag(field, enabled))
    }

    /** Passes the unsigned language byte through unchanged. */
    fun languageMutation(unsignedLanguageByte: Int): DeviceSettingsMutation.Language =
        DeviceSettingsMutation.Language(unsignedLanguageByte)

    /**
     * Always emits all four flags in this fixed order, so every call writes each display and wake
     * field. To change one of them, a caller must also pass the intended values of the other
     * three.
     */
    fun displayWakeMutations(
        raiseToWake: Boolean,
        extendedSleepTimeout: Boolean,
        metronomeExtendedSleepTimeout: Boolean,
        metronomeNoSleep: Boolean,
    ): List<DeviceSettingsMutation> = listOf(
        DeviceSettingsMutation.Flag(DeviceSettingsField.RAISE_TO_WAKE, raiseToWake),
        DeviceSettingsMutation.Flag(DeviceSettingsField.EXTENDED_SLEEP_TIMEOUT, extendedSleepTimeout),
        DeviceSettingsMutation.Flag(DeviceSettingsField.METRONOME_EXTENDED_SLEEP_TIMEOUT, metronomeExtendedSleepTimeout),
        DeviceSettingsMutation.Flag(DeviceSettingsField.METRONOME_NO_SLEEP, metronomeNoSleep),
    )

    /**
     * listOfNotNull drops each null argument, so only the supplied settings become mutations, kept
     * in parameter order, and all nulls give an empty list. For example, (true, null, false, null,
     * null, null, null) yields Flag(NOTIFICATION_CONTROL, true) and then
     * Flag(NOTIFICATION_VIBRATIONS, false).
     */
    fun notificationMutations(
        notificationsEnabled: Boolean?,
        incomingCallsEnabled: Boolean?,
        vibrationsEnabled: Boolean?,
        vibrationsInDndEnabled: Boolean?,
        notificationsInDndEnabled: Boolean?,
        flashEnabled: Boolean?,
        strongVibrationEnabled: Boolean?,
    ): List<DeviceSettingsMutation> = listOfNotNull(
        notificationsEnabled?.let { DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_CONTROL, it) },
        incomingCallsEnabled?.let { DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_INCOMING_CALL, it) },
        vibrationsEnabled?.let { DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_VIBRATIONS, it) },
        vibrationsInDndEnabled?.let {
            DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_VIBRATIONS_DND, it)
        },
        notificationsInDndEnabled?.let {
            DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATIONS_DND, it)
        },
        flashEnabled?.let { DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_FLASH, it) },
        strongVibrationEnabled?.let {
            DeviceSettingsMutation.Flag(DeviceSettingsField.NOTIFICATION_VIBRATION_STRONG, it)
        },
    )
}
