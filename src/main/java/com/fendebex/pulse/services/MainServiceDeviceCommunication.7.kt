package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.arch.data.SbDeviceColor
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.constants.SbDeviceModality
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import kotlinx.coroutines.launch

// MainService device communication helpers: sending metronome modality, accent colour,
// retain and tap-timer flags, and interaction locks to the connected devices.

internal fun MainService.sendModality( macAddress: String, modality : SbDeviceModality) {
    lifecycleScope.launch {
        val device = getDevice(macAddress)
        // Update the local device model first, because the settings snapshot sent next is built
        // from it and would otherwise carry the old value.
        val result = if (device is CoreDevice) {
            device.setMetronomeModality( modality)
            NordicWearableRuntime.metronomeGateway.sendSettings(
                macAddress = macAddress,
                settings = SbMetronomeSettings(device),
                route = METRONOME_SETTINGS_COMPATIBILITY_ROUTE,
            )
        } else {
            NordicWearableRuntime.metronomeGateway.setModality(
                macAddress = macAddress,
                modality = modality,
                route = METRONOME_SETTINGS_COMPATIBILITY_ROUTE,
            )
        }
        logNordicMetronomeSettingsRoute("modality", macAddress, result)
    }
}

internal fun MainService.sendAccentColor( macAddress: String, accent: Int, color: SbDeviceColor
) {
    // Read before launching so that the playing flag sent and the preview check both reflect the
    // state when the request was made, not when the coroutine runs.
    val playing = isPlaying()
    lifecycleScope.launch {
        val device = getDevice(macAddress)
        // An accent outside 0..2 falls back to setAccentColor with the raw beat position, even for
        // a CoreDevice.
        val result = if (device is CoreDevice && accent in 0..2) {
            when (accent) {
                0 -> device.setColorAccent1( color)
                1 -> device.setColorAccent2( color)
                2 -> device.setColorAccent3( color)
            }
            NordicWearableRuntime.metronomeGateway.sendSettings(
                macAddress = macAddress,
                settings = SbMetronomeSettings(device),
                route = METRONOME_SETTINGS_COMPATIBILITY_ROUTE,
            )
        } else {
            NordicWearableRuntime.metronomeGateway.setAccentColor(
                macAddress = macAddress,
                beatPosition = accent,
                color = color,
                playing = playing,
                route = METRONOME_SETTINGS_COMPATIBILITY_ROUTE,
            )
        }

        logNordicMetronomeSettingsRoute("accent_color", macAddress, result)
        // Preview the new colour on the device only when the metronome was stopped at request time
        if (device is CoreDevice &&
            !playing &&
            result is NordicMetronomeCommandExecutionResult.Claimed &&
            result.result is BleResult.Success
        ) {
            val previewResult = NordicWearableRuntime.metronomeGateway.sendColorPreview(
                macAddress = macAddress,
                color = color,
                route = METRONOME_SETTINGS_COMPATIBILITY_ROUTE,
            )
            logNordicMetronomeSettingsRoute("accent_color_preview", macAddress, previewResult)
        }
    }
}

/**
 * Logs only the last five characters of the address. InvalidIdentity logs no address at all.
 */
private fun MainService.logNordicMetronomeSettingsRoute(
    operation: String,
    address: String,
    result: NordicMetronomeCommandExecutionResult<*>,
) {
    when (result) {
        NordicMetronomeCommandExecutionResult.LegacyExecuted -> Log.d(
            "NordicMetronome",
            "$operation legacy_route address=${address.takeLast(5)}",
        )

        is NordicMetronomeCommandExecutionResult.Claimed -> Log.d(
            "NordicMetronome",
            "$operation address=${address.takeLast(5)} success=${result.result is BleResult.Success}",
        )

        is NordicMetronomeCommandExecutionResult.InvalidIdentity -> Log.w(
            "NordicMetronome",
            "$operation rejected for invalid address",
        )
    }
}

internal fun MainService.sendRetainPulseMetronomeSettings(
    retain: Boolean,
) {
    sendRetainMetronomeSettingsToDevices(retain)
}

internal fun MainService.sendTappingFlag( enable: Boolean) {
    sendTapTimerStateToDevices(enable)
}

internal fun MainService.sendInteractionLock(
    macAddress: String,
    isTapLocked: Boolean,
    isWheelLocked: Boolean
) {
    // The MAC match ignores case. If the device is not in the connected list, play/pause lock
    // support is treated as false.
    val deviceModel = ConnectedDevicesLiveData.get().value
        .orEmpty()
        .firstOrNull { it.macAddress.equals(macAddress, ignoreCase = true) }
    // Built synchronously, so the lock flags are fixed at call time. Either lock being on sets the
    // first flag of both access sets.
    val access =
        PulseInteractionAccess(
            InteractionLockAccess.capSenseAccessSet(
                isTapLocked || isWheelLocked,
                isTapLocked,
                isTapLocked,
                deviceModel?.supportsInteractionLockPlayPause ?: false,
            ),
            InteractionLockAccess.wheelAccessSet(
                isTapLocked || isWheelLocked,
                isWheelLocked,
            ),
        )
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
            macAddress = macAddress,
            access = access,
            route = INTERACTION_LOCK_ROUTE,
        )
    }
}


internal fun MainService.sendInteractionLock(
    macAddress: String,
    capSenseAccessSet: Int,
    wheelAccessSet: Int,
) {
    // Any exception while building the access from raw values drops the request without sending or
    // logging anything.
    val access = runCatching {
        PulseInteractionAccess(capSenseAccessSet, wheelAccessSet)
    }.getOrNull() ?: return
    lifecycleScope.launch {
        NordicWearableRuntime.deviceSettingsGateway.setInteractionAccess(
            macAddress = macAddress,
            access = access,
            route = INTERACTION_LOCK_ROUTE,
        )
    }
}
