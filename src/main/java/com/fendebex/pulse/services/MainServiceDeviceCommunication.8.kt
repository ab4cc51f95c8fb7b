package com.fendebex.pulse.services

import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsIntentMapper
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import kotlinx.coroutines.launch

// MainService extension helpers that send device settings, notifications
// and interaction state to connected devices.

fun MainService.sendInteractionLightStatus(macAddress: String?, status: Boolean) {
    // A null address means no target device, so no command is sent.
    macAddress ?: return
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setStatusLightEnabled(macAddress, status) { }
    }
}

fun MainService.sendAlarmSettings(macAddress: String?, status: Boolean) {
    // A null address means no target device, so no settings are submitted.
    macAddress ?: return
    lifecycleScope.launch {
        // A null result means this debug type has no mutation for the flag, so nothing is
        // submitted and onDevicesUpdate is skipped.
        val mutations = NordicCoreSettingsIntentMapper.booleanMutations(
            SbBleDebugType.ALARM_SETTINGS,
            status,
        ) ?: return@launch
        NordicWearableRuntime.coreSettingsGateway.submit(macAddress, mutations) { }
        onDevicesUpdate()
    }
}

fun MainService.restoreCountInConfigForAll() {
    sendMetronomeConfigurationToDevices(SbMetronomeData(getCurrentRhythm()), 12)
}

fun MainService.sendCountInConfigToAll() {
    sendMetronomeConfigurationToDevices(SbMetronomeData(getCurrentRhythm()), 12)
}

fun MainService.sendClassicSyncMessageToAll() {
    sendNordicClassicSyncMessageToDevices()
}

fun MainService.sendUserNotification(macAddress: String, userNotification: Byte) {
    lifecycleScope.launch {
        NordicWearableRuntime.metronomeGateway.sendUserNotification(macAddress, userNotification) { }
    }
}

fun MainService.sendInteractionLock(
    macAddress: String,
    capSenseAccessSet: Int,
    wheelAccessSet: Int,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    // An access set the device does not accept makes the constructor throw; nothing is sent then.
    val access = runCatching {
        PulseInteractionAccess(capSenseAccessSet, wheelAccessSet)
    }.getOrNull() ?: return

    lifecycleScope.launch {
        when (
            val result = NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
                macAddress,
                access,
            ) { }
        ) {
            NordicDeviceSettingsCommandExecutionResult.LegacyExecuted -> Unit
            is NordicDeviceSettingsCommandExecutionResult.Claimed -> {
                // Local lock flags are saved only when the gateway claimed the command and the
                // write succeeded; legacy execution, an invalid identity or a failed write leave
                // the stored device unchanged.
                if (result.result is BleResult.Success) {
                    persistPulseInteractionProjection(
                        macAddress = macAddress,
                        lockActive = lockActive,
                        lockTapTempo = lockTapTempo,
                        lockPlayPause = lockPlayPause,
                        lockChangeBpm = lockChangeBpm,
                    )
                }
            }
            is NordicDeviceSettingsCommandExecutionResult.InvalidIdentity -> Unit
        }
    }
}

private fun MainService.persistPulseInteractionProjection(
    macAddress: String,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    // The address matches case-insensitively; if no connected device matches, or the match is not
    // a PulseDevice, nothing is saved or re-posted.
    val pulseDevice = ConnectedDevicesLiveData.get().value.orEmpty()
        .firstOrNull { it.macAddress.equals(macAddress, ignoreCase = true) }
        ?.let { it as? PulseDevice }
        ?: return

    // Flags are set on the shared device instance before saving, so the saved copy and the
    // re-posted list both hold the new values.
    applyPulseInteractionProjection(
        device = pulseDevice,
        lockActive = lockActive,
        lockTapTempo = lockTapTempo,
        lockPlayPause = lockPlayPause,
        lockChangeBpm = lockChangeBpm,
    )
    ParseSbDeviceUtilities.saveDeviceLocally(pulseDevice)
    val connectedDevices = ConnectedDevicesLiveData.get()
    val devices = connectedDevices.value.orEmpty()
    // Re-post a copy of the list so observers see the changed device.
    if (devices.any { it === pulseDevice }) {
        connectedDevices.value = devices.toList()
    }
    onDevicesUpdate()
}

fun applyPulseInteractionProjection(
    device: PulseDevice,
    lockActive: Boolean,
    lockTapTempo: Boolean,
    lockPlayPause: Boolean,
    lockChangeBpm: Boolean,
) {
    device.isInteractionLockActive = lockActive
    device.isTapLocked = lockTapTempo
    device.isPlayPauseLocked = lockPlayPause
    // The change-BPM lock is stored as the wheel lock flag.
    device.isWheelLocked = lockChangeBpm
}
