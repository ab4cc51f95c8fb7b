package com.fendebex.pulse.services

import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.debug.bluetooth.SbBleDebugType
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.constants.WaveForms
import com.fendebex.pulse.bluetooth.nordic.NordicCoreSettingsIntentMapper
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandRouteResult
import com.fendebex.pulse.bluetooth.nordic.NordicServiceConnectivityPolicy
import com.fendebex.pulse.bluetooth.nordic.NordicStepCounterCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.launch

fun MainService.sendSBPSingleVibration() {
    val vibrationScenario = WaveForms.defaultTapTempoActiveHapticEffect.ordinal
    // Non-Pulse entries are skipped, and a null map sends nothing. Each device gets its own
    // coroutine, so one slow send does not hold up the others.
    for (device in activeDevices?.values.orEmpty().filterIsInstance<PulseDevice>()) {
        lifecycleScope.launch {
            NordicWearableRuntime.metronomeGateway.sendVibration(
                device.macAddress,
                vibrationScenario,
                0,
                0,
                { }
            )
        }
    }
}

fun MainService.scanLEDevices() {
    restartScanSbDevices()
}

fun MainService.playRingtoneAndNotify(macAddress: String) {
    try {
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val rt = RingtoneManager.getRingtone(applicationContext, ringtoneUri)
        // If no ringtone can be resolved, nothing plays, nothing is sent to the device and no stop
        // is posted.
        rt?.let {
            try {
                // A playback failure is swallowed, so ringtone_started is still sent to the device
                // and the stop is still scheduled.
                it.play()
            } catch (_: Exception) {}
            lifecycleScope.launch {
                logNordicMetronomeRoute(
                    "ringtone_started",
                    macAddress,
                    NordicWearableRuntime.metronomeGateway.sendRingtoneStarted(
                        macAddress,
                        { }
                    )
                )
            }
            // Stop the ringtone after 15 seconds if it is still playing
            Handler(Looper.getMainLooper()).postDelayed({
                // The isPlaying check skips stop when playback already ended or never started, and
                // stop errors are swallowed.
                try {
                    if (rt.isPlaying) rt.stop()
                } catch (_: Exception) {}
            }, 15000L)
        }
    } catch (e: Exception) {
    }
}

fun MainService.debugBleSbDevice(macAddress: String?, sbBleDebugType: SbBleDebugType) {
    if (macAddress == null) return
    // START_DEBUG_DFU goes to DFU mode only when the policy disallows legacy DFU. Otherwise it
    // falls through and, like FACTORY_RESET, ends in a factory reset.
    if (sbBleDebugType == SbBleDebugType.START_DEBUG_DFU &&
        !NordicServiceConnectivityPolicy.allowsLegacyDfu
    ) {
        tryChangeToDfuMode(macAddress)
        return
    }
    // Any other type is rejected here, so only FACTORY_RESET and START_DEBUG_DFU reach the reset
    // below.
    if (sbBleDebugType != SbBleDebugType.FACTORY_RESET &&
        sbBleDebugType != SbBleDebugType.START_DEBUG_DFU
    ) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
        return
    }

    factoryResetCoreDevice(macAddress)
}

fun MainService.factoryResetCoreDevice(
    macAddress: String,
    onComplete: (Boolean) -> Unit = {}
) {
    lifecycleScope.launch {
        // Only a Claimed route with BleResult.Success counts as success. NotClaimed and
        // InvalidIdentity both report false.
        val succeeded = when (
            val result = NordicWearableRuntime.deviceSettingsGateway.factoryReset(
                macAddress
            )
        ) {
            NordicDeviceSettingsCommandRouteResult.NotClaimed -> false
            is NordicDeviceSettingsCommandRouteResult.Claimed ->
                result.result is com.fendebex.bluetooth.transport.BleResult.Success
            is NordicDeviceSettingsCommandRouteResult.InvalidIdentity ->
                false
        }
        // This is never called if lifecycleScope is cancelled before the gateway returns.
        onComplete(succeeded)
    }
}

fun MainService.debugBleSbDevice(
    macAddress: String?,
    sbBleDebugType: SbBleDebugType,
    isChecked: Boolean
) {
    if (macAddress == null) return
    if (sbBleDebugType == SbBleDebugType.STEP_COUNTER) {
        lifecycleScope.launch {
            // Only the last 5 characters of the address are logged.
            Log.d(
                "NordicStepCounter",
                "setting_requested address=${macAddress.takeLast(5)} enabled=$isChecked"
            )
            when (
                val result = NordicWearableRuntime.stepCounterGateway.setEnabled(
                    macAddress,
                    isChecked
                )
            ) {
                is NordicStepCounterCommandExecutionResult.Claimed -> {
                    if (result.result is com.fendebex.bluetooth.transport.BleResult.Failure) {
                        val failure =
                            result.result as com.fendebex.bluetooth.transport.BleResult.Failure
                        Log.w(
                            "NordicServiceBLE",
                            "Step-counter setting failed " +
                                "address=${macAddress.takeLast(5)} enabled=$isChecked " +
                                "code=${failure.failure.code}"
                        )
                    } else {
                        Log.d(
                            "NordicStepCounter",
                            "setting_complete address=${macAddress.takeLast(5)} enabled=$isChecked"
                        )
                    }
                }

                is NordicStepCounterCommandExecutionResult.InvalidIdentity -> {
                    Log.w(
                        "NordicStepCounter",
                        "setting_invalid_identity address=${macAddress.takeLast(5)} " +
                            "code=${result.failure.code}"
                    )
                }

                // The legacy route is only logged. The setting is not applied and not retried.
                NordicStepCounterCommandExecutionResult.LegacyExecuted -> {
                    Log.w(
                        "NordicStepCounter",
                        "setting_legacy_route_unavailable address=${macAddress.takeLast(5)} " +
                            "enabled=$isChecked"
                    )
                }
            }
        }
        // This return keeps STEP_COUNTER from also reaching the core-settings mapper.
        return
    }

    // A checked box selects HAPTIC and an unchecked one FULL_OUTPUT.
    if (sbBleDebugType == SbBleDebugType.SET_METRONOME_MODALITY_TO_ONLY_HAPTIC) {
        sendModality(
            macAddress,
            if (isChecked) {
                com.fendebex.devices.constants.SbDeviceModality.HAPTIC
            } else {
                com.fendebex.devices.constants.SbDeviceModality.FULL_OUTPUT
            }
        )
        return
    }

    val mutations = NordicCoreSettingsIntentMapper.booleanMutations(
        sbBleDebugType,
        isChecked
    )
    // A null result means the mapper has no boolean setting for this type, so nothing is sent.
    if (mutations == null) {
        Log.w("NordicServiceBLE", "Unsupported Nordic debug operation=$sbBleDebugType")
        return
    }

    lifecycleScope.launch {
        NordicWearableRuntime.coreSettingsGateway.submit(
            macAddress,
            mutations,
            { }
        )
    }
}
