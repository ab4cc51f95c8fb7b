/*
 * Turns settings-screen callbacks into calls on the main service for the device currently on
 * screen. The context, device and service are fetched through lambdas at each use, so a missing
 * service or device turns most calls into silent no-ops instead of failures. Most `SbBleDebugType`
 * kinds go to a dedicated service call, and any other kind goes to the generic debug call. Remove,
 * factory reset, power off and voluntary disconnect then report through `onCompleted`. Wearable
 * notification changes update the core device object first and then sync it.
 */
package com.fendebex.pulse.ui.settings.device

import android.content.Context
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.enums.SbDeviceControl
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.pulse.services.MainService
import com.fendebex.pulse.services.debugBleSbDevice
import com.fendebex.pulse.services.disconnectDevice
import com.fendebex.pulse.services.factoryResetPulseDevice
import com.fendebex.pulse.services.forgetDevice
import com.fendebex.pulse.services.powerOffDevice
import com.fendebex.pulse.services.readAppDockConfiguration
import com.fendebex.pulse.services.sendAccentColor
import com.fendebex.pulse.services.sendAlarmSettings
import com.fendebex.pulse.services.sendAppDockConfiguration
import com.fendebex.pulse.services.sendDeviceLanguage
import com.fendebex.pulse.services.sendDeviceName
import com.fendebex.pulse.services.sendDisplayWakeSettings
import com.fendebex.pulse.services.sendDiscreetMode
import com.fendebex.pulse.services.sendHapticEffect
import com.fendebex.pulse.services.sendHapticEffectPreview
import com.fendebex.pulse.services.sendInteractionLightStatus
import com.fendebex.pulse.services.sendInteractionLock
import com.fendebex.pulse.services.sendModality
import com.fendebex.pulse.services.sendRetainPulseMetronomeSettings
import com.fendebex.pulse.services.syncDataToCore
import com.fendebex.pulse.services.syncGoogleHealthDataToCore
import com.fendebex.pulse.services.syncWearableNotificationSettingsToCore
import com.fendebex.pulse.ui.settings.device.fragments.utils.DeviceSettingsListener

/** Routes `DeviceSettingsListener` callbacks to the main service. */
class DeviceSettingsActions(
    private val context: () -> Context,
    private val currentDevice: () -> SbDevice?,
    private val service: () -> MainService?,
    private val onCompleted: (SbBleDebugType, SbDevice?) -> Unit,
    private val postDelayed: (Long, () -> Unit) -> Unit,
) : DeviceSettingsListener {

    /**
     * A getter, not a stored value, so every read calls `currentDevice()` again; this is also why
     * the code below writes `device?.` even after a type check.
     */
    private val device: SbDevice? get() = currentDevice()
    private val mainService: MainService? get() = service()

    /**
     * For remove, reset, power off and disconnect, `isChecked` is ignored and `onCompleted` runs
     * even when the device or service is null, in which case it receives a null device.
     */
    override fun setValueForDebugKind(sbBleDebugType: SbBleDebugType, isChecked: Boolean) {
        when (sbBleDebugType) {
            SbBleDebugType.REMOVE_FROM_APP -> {
                // The address leaves the authorized list before disconnect and forget are sent.
                device?.let { SharedPreferencesUtils.removeDeviceFromAuthorizedList(context(), it.macAddress) }
                device?.macAddress?.let { mainService?.disconnectDevice(it) }
                // Unlike the disconnect above, this is called even when the address is null.
                mainService?.forgetDevice(device?.macAddress)
                onCompleted(SbBleDebugType.REMOVE_FROM_APP, device)
            }
            SbBleDebugType.FACTORY_RESET -> {
                // The release reason is stored before either reset request is sent.
                SharedPreferencesUtils.setString(context(), "device_connection_released_reason", "Device_Factory_Resetting")
                // Core devices reset through the generic debug call; other devices use the
                // dedicated reset, and only when they have an address.
                if (device is CoreDevice) {
                    mainService?.debugBleSbDevice(device?.macAddress, sbBleDebugType)
                } else {
                    device?.macAddress?.let { mainService?.factoryResetPulseDevice(it) }
                }
                onCompleted(SbBleDebugType.FACTORY_RESET, device)
            }
            SbBleDebugType.POWER_OFF -> {
                mainService?.powerOffDevice(device?.macAddress)
                onCompleted(SbBleDebugType.POWER_OFF, device)
            }
            SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT -> {
                device?.macAddress?.let { mainService?.disconnectDevice(it) }
                onCompleted(SbBleDebugType.ENABLE_VOLUNTARY_DISCONNECT, device)
            }
            // Only the flag is passed, with no device address.
            SbBleDebugType.PRESERVE_RYTHAM -> mainService?.sendRetainPulseMetronomeSettings(isChecked)
            SbBleDebugType.LIGHTS_SETTINGS -> mainService?.sendInteractionLightStatus(device?.macAddress, isChecked)
            SbBleDebugType.ALARM_SETTINGS -> {
                mainService?.sendAlarmSettings(device?.macAddress, isChecked)
                // Alarm changes go out twice: once through the dedicated call and again through
                // the generic debug call with the same flag.
                mainService?.debugBleSbDevice(device?.macAddress, sbBleDebugType, isChecked)
            }
            // `isChecked` is passed as both the second and third argument.
            SbBleDebugType.UNLOCK_DEVICE -> device?.macAddress?.let { mainService?.sendInteractionLock(it, isChecked, isChecked) }
            SbBleDebugType.PUSH_NOTIFICATIONS -> {
                val coreDevice = (device as? CoreDevice)
                val macAddress = device?.macAddress
                // Falls back to the generic debug call unless the device is a core device with a
                // non-blank address, for example a core device with an empty address.
                if (coreDevice == null || macAddress.isNullOrBlank()) {
                    mainService?.debugBleSbDevice(macAddress, sbBleDebugType, isChecked)
                } else {
                    // The setting is written onto the device object before the sync so that the
                    // sync sends the new value.
                    coreDevice.notificationControl = if (isChecked) SbDeviceControl.on else SbDeviceControl.off
                    postSyncWearableNotificationSettings(macAddress, coreDevice)
                }
            }
            else -> mainService?.debugBleSbDevice(device?.macAddress, sbBleDebugType, isChecked)
        }
    }

    /** Sends the current core device's wearable notification settings to the device. */
    override fun syncWearableNotificationSettingsToCore() {
        // Returns without doing anything when the device is not a core device or its address is
        // null or blank.
        val coreDevice = (device as? CoreDevice) ?: return
        val macAddress = coreDevice.macAddress
        if (macAddress.isNullOrBlank()) return
        postSyncWearableNotificationSettings(macAddress, coreDevice)
    }

    /**
     * Kinds not listed are ignored, and a name change with no device address is dropped.
     */
    override fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String) {
        when (sbBleDebugType) {
            SbBleDebugType.NAME_CHANGE -> device?.macAddress?.let { mainService?.sendDeviceName(it, value) }
            SbBleDebugType.SELECT_LANGUAGE -> mainService?.debugBleSbDevice(device?.macAddress, sbBleDebugType, value)
            SbBleDebugType.START_SYNC_GOOGLE_HEALTH -> mainService?.syncGoogleHealthDataToCore(device)
            // `run` makes the service the receiver; this sync is flagged as manual.
            SbBleDebugType.START_DEVICE_SYNC -> mainService?.run { syncDataToCore(device, isManualSync = true) }
            else -> Unit
        }
    }

    /**
     * Passes the two access sets through unchanged; nothing is sent when the service is null.
     */
    override fun sendPulseInteractionLock(macAddress: String, capSenseAccessSet: Int, wheelAccessSet: Int) {
        mainService?.sendInteractionLock(macAddress, capSenseAccessSet, wheelAccessSet)
    }

    override fun triggerForDebugKind(sbBleDebugType: SbBleDebugType, value: String, onResult: (Boolean) -> Unit) {
        // Only NAME_CHANGE waits for the device; other kinds are forwarded and reported as sent.
        if (sbBleDebugType != SbBleDebugType.NAME_CHANGE) {
            // Because this result is reported unconditionally, `onResult(true)` also fires when
            // the device or service is missing.
            triggerForDebugKind(sbBleDebugType, value)
            onResult(true)
            return
        }
        // Reading device and service once into locals keeps the null checks below valid for the
        // call that follows.
        val macAddress = device?.macAddress
        val service = mainService
        if (macAddress == null || service == null) {
            // A name change with no address or no service reports failure at once, without
            // contacting the device.
            onResult(false)
            return
        }
        service.sendDeviceName(macAddress, value, onResult)
    }

    override fun sendPulseInteractionLock(
        macAddress: String,
        capSenseAccessSet: Int,
        wheelAccessSet: Int,
        lockActive: Boolean,
        lockTapTempo: Boolean,
        lockPlayPause: Boolean,
        lockChangeBpm: Boolean
    ) {
        // A full lock update that passes the access sets and each individual lock flag through
        // unchanged.
        mainService?.sendInteractionLock(
            macAddress, capSenseAccessSet, wheelAccessSet, lockActive, lockTapTempo, lockPlayPause, lockChangeBpm
        )
    }

    override fun setDeviceLanguage(languagePosition: Int, useSystemLanguage: Boolean) {
        // The language is sent as a position index plus a flag for using the system language, only
        // when a device address exists.
        device?.macAddress?.let { mainService?.sendDeviceLanguage(it, languagePosition, useSystemLanguage) }
    }

    override fun setDisplayWakeSettings(
        raiseToWake: Boolean,
        extendedSleepTimeout: Boolean,
        metronomeExtendedSleepTimeout: Boolean,
        metronomeNoSleep: Boolean
    ) {
        // All four wake options are sent together in one call, and only when the device has an
        // address.
        device?.macAddress?.let {
            mainService?.sendDisplayWakeSettings(
                it, raiseToWake, extendedSleepTimeout, metronomeExtendedSleepTimeout, metronomeNoSleep
            )
        }
    }

    /**
     * Uses the caller's address, not the current device's.
     */
    override fun readAppDockConfiguration(macAddress: String) {
        mainService?.readAppDockConfiguration(macAddress)
    }

    override fun sendAppDockConfiguration(macAddress: String, array: ByteArray) {
        mainService?.sendAppDockConfiguration(macAddress, array)
    }

    override fun onModalitySet(macAddress: String?, modality: SbDeviceModality?) {
        // Both the address and the modality must be non-null; otherwise nothing is sent.
        if (macAddress != null && modality != null) mainService?.sendModality(macAddress, modality)
    }

    override fun onHapticEffectSet(macAddress: String?, hapticEffects: IntArray?, selectedAccentIndex: Int) {
        // A null address or a null effects array means nothing is sent; the selected accent index
        // is passed along unchanged.
        if (macAddress != null) hapticEffects?.let { mainService?.sendHapticEffect(macAddress, it, selectedAccentIndex) }
    }

    override fun onHapticEffectPreview(macAddress: String?, waveFormId: SbHapticEffect?) {
        // Sends nothing unless both the waveform and the address are present.
        if (waveFormId != null && macAddress != null) mainService?.sendHapticEffectPreview(macAddress, waveFormId)
    }

    override fun onDiscreetModeSet(macAddress: String?, value: Boolean) {
        // A null address drops the change.
        macAddress?.let { mainService?.sendDiscreetMode(it, value) }
    }

    override fun onAccentColorSet(macAddress: String?, accent: Int, color: SbDeviceColor) {
        // A null address drops the change; otherwise the accent index and color go out unchanged.
        macAddress?.let { mainService?.sendAccentColor(it, accent, color) }
    }

    /** Shared by both wearable-notification sync call sites. */
    private fun postSyncWearableNotificationSettings(macAddress: String, coreDevice: CoreDevice) {
        // Does nothing when the service is null.
        mainService?.syncWearableNotificationSettingsToCore(macAddress, coreDevice)
    }
}
