/*
 * Declares the calls that device settings screens make to change or query the connected wearable,
 * so a screen depends only on this interface and not on whichever host implements it. Two names
 * are overloaded. triggerForDebugKind comes with or without a result callback.
 * sendPulseInteractionLock comes with or without the four separate lock flags. Calls that target
 * one device take its macAddress, and the five whose names begin with "on" accept it as nullable.
 */
package com.fendebex.pulse.ui.settings.device.fragments.utils

import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality

/**
 * What the device settings screens ask of their host (SettingsActivity, or DeviceSettingsActions
 * inside MainActivity): each call is sent to the connected wearable through the main service.
 */
interface DeviceSettingsListener {
    /**
     * Switch-style debug settings, which carry only on or off.
     */
    fun setValueForDebugKind(sbBleDebugType: SbBleDebugType, isChecked: Boolean)
    /**
     * Value-style debug settings, whose value is passed as text; this overload reports no outcome.
     */
    fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String)

    /** Reports whether the device accepted the value. */
    fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String, onResult: (Boolean) -> Unit)
    fun syncWearableNotificationSettingsToCore()
    fun sendPulseInteractionLock(macAddress: String, capSenseAccessSet: Int, wheelAccessSet: Int)
    fun sendPulseInteractionLock(
        macAddress: String,
        capSenseAccessSet: Int,
        wheelAccessSet: Int,
        lockActive: Boolean,
        lockTapTempo: Boolean,
        lockPlayPause: Boolean,
        lockChangeBpm: Boolean
    )
    fun setDeviceLanguage(languagePosition: Int, useSystemLanguage: Boolean)
    fun setDisplayWakeSettings(
        raiseToWake: Boolean,
        extendedSleepTimeout: Boolean,
        metronomeExtendedSleepTimeout: Boolean,
        metronomeNoSleep: Boolean
    )
    fun readAppDockConfiguration(macAddress: String)
    fun sendAppDockConfiguration(macAddress: String, array: ByteArray)
    fun onModalitySet(macAddress: String?, modality: SbDeviceModality?)
    fun onHapticEffectSet(macAddress: String?, hapticEffects: IntArray?, selectedAccentIndex: Int)
    fun onHapticEffectPreview(macAddress: String?, waveFormId: SbHapticEffect?)
    fun onDiscreetModeSet(macAddress: String?, value: Boolean)
    fun onAccentColorSet(macAddress: String?, accent: Int, color: SbDeviceColor)
}
