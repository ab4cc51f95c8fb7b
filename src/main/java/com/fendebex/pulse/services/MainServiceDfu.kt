/*
 * Extension functions on MainService that hand a device over from normal Nordic transport handling
 * to firmware-update (DFU) flows, plus a factory reset routine. Before a DFU start, the
 * notification service is stopped, then a handoff coroutine stops scanning, waits out any pending
 * connection and disconnects. pulseDfuConnectionJob holds the single in-flight start attempt, so a
 * new request or destroyDfuManagerIfNeeded cancels the previous one. Outcomes reach listeners as
 * DfuEventsHub events, so the Boolean from the try functions reflects only whether the request was
 * taken, never the later result. Factory reset writes defaults in one exclusive gateway session
 * and saves them locally only if every write succeeded.
 */
package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.SbCompanionRequest
import com.fendebex.bluetooth.dfu.PulseDfuManager
import com.fendebex.bluetooth.dfu.events.DfuEventsHub
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.pulse.PulseInteractionAccess
import com.fendebex.commons.R
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.InteractionLockAccess
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val NORDIC_DFU_BLOCK_LOG_TAG = "NordicServiceBLE"

/**
 * Used only for CoreDevice in tryConnectToDfu, which then returns false without starting anything.
 */
private fun logNordicDfuUnsupported(operation: String) {
    Log.w(
        NORDIC_DFU_BLOCK_LOG_TAG,
        "DFU operation=$operation is not available through the Nordic transport yet.",
    )
}

/**
 * The start job is cancelled before stop is launched, so a start that has not yet run does not
 * follow the stop; stop runs in a coroutine and may finish after this function returns.
 */
fun MainService.destroyDfuManagerIfNeeded() {
    pulseDfuConnectionJob?.cancel()
    pulseDfuConnectionJob = null
    lifecycleScope.launch {
        PulseDfuManager.stop()
    }
}

@Suppress("LongMethod")
fun MainService.tryConnectToDfu(
    device: SbDevice?,
    companionRequest: SbCompanionRequest?,
): Boolean {
    // A null device returns true without any work, not even stopping the notification service.
    when (device) {
        null -> {
            return true
        }
        else -> {
            // Runs for every non-null device, including Core and unknown types that then return
            // false.
            SbNotificationBackgroundService.stopSbNotificationService(applicationContext)
            when (device) {
                is CoreDevice -> {
                    logNordicDfuUnsupported("core_manager_connect")
                    return false
                }
                is PulseDevice -> {
                    // beginNordicDfuHandoff launches its own job in lifecycleScope, so cancelling
                    // this job only stops the wait at join and the start; a disconnect already
                    // under way still completes.
                    pulseDfuConnectionJob?.cancel()
                    pulseDfuConnectionJob =
                        lifecycleScope.launch {
                            // PulseDfuManager.start runs only after the handoff job has finished
                            // its disconnect, plus a fixed 1000 ms pause.
                            beginNordicDfuHandoff(device.macAddress).join()
                            delay(1000)
                            when (val result =
                                PulseDfuManager.start(
                                    applicationContext,
                                    device.macAddress,
                                    device.supportsPairingForFota,
                                    companionRequest,
                                )
                            ) {
                                is BleResult.Success -> Unit
                                is BleResult.Failure -> {
                                    // Every failure uses the same title; only BOND_FAILED selects
                                    // the refused-to-pair message, and any other code gets the
                                    // service-not-found message. Success emits nothing here.
                                    val titleResId = R.string.BLUETOOTH_ERROR_FOTA_GENERAL_CONNECTION_TITLE
                                    val messageResId =
                                        if (result.failure.code == BleFailureCode.BOND_FAILED) {
                                            R.string.DEVICE_FIRMWARE_ALERT_MESSAGE_REFUSED_TO_PAIR
                                        } else {
                                            R.string.BLUETOOTH_ERROR_FOTA_SERVICE_NOT_FOUND_MESSAGE_PART_1
                                        }
                                    DfuEventsHub.emitDfuError(titleResId, messageResId)
                                }
                            }
                        }
                    // Returned as soon as the job is launched, before the start result is known.
                    return true
                }
                else -> return false
            }
        }
    }
}

fun MainService.connectToDfu(
    device: SbDevice?,
    companionRequest: SbCompanionRequest?,
) {
    tryConnectToDfu(device, companionRequest)
}

/**
 * Unlike the Pulse path, nothing waits for the handoff or the manager stop; both continue in the
 * background and the function always returns true.
 */
fun MainService.tryPrepareForCoreNativeDfuScan(macAddress: String): Boolean {
    SbNotificationBackgroundService.stopSbNotificationService(applicationContext)
    destroyDfuManagerIfNeeded()
    beginNordicDfuHandoff(macAddress)
    return true
}

fun MainService.prepareForCoreNativeDfuScan(macAddress: String) {
    tryPrepareForCoreNativeDfuScan(macAddress)
}

/**
 * The DFU manager is torn down before broadcastIntendedDisconnection is called for the same
 * address.
 */
fun MainService.disconnectFromDfu(macAddress: String) {
    destroyDfuManagerIfNeeded()
    broadcastIntendedDisconnection(macAddress)
}

/**
 * The mode value 5 is passed through as is; the outcome arrives only through
 * emitDfuEnterBootloader, and the function always returns true at once.
 */
fun MainService.tryChangeToDfuMode(macAddress: String): Boolean {
    lifecycleScope.launch {
        try {
            val result =
                NordicWearableRuntime.metronomeGateway.setMode(
                    macAddress,
                    5,
                    {},
                )
            DfuEventsHub.emitDfuEnterBootloader(nordicDfuModeWriteSucceeded(result))
        } catch (cancelled: CancellationException) {
            DfuEventsHub.emitDfuEnterBootloader(false)
            throw cancelled
        } catch (_: Exception) {
            // Any other exception is swallowed and reported as false.
            DfuEventsHub.emitDfuEnterBootloader(false)
        }
    }
    return true
}

/**
 * A route that was not Claimed counts as failure. A Claimed Failure with NOT_CONNECTED or
 * OPERATION_TIMEOUT counts as success, e.g. OPERATION_TIMEOUT gives true while BOND_FAILED gives
 * false.
 */
fun nordicDfuModeWriteSucceeded(route: NordicMetronomeCommandExecutionResult<Unit>): Boolean {
    val routeResult = (route as? NordicMetronomeCommandExecutionResult.Claimed<Unit>)?.result ?: return false
    return when (routeResult) {
        is BleResult.Success -> true
        is BleResult.Failure ->
            routeResult.failure.code == BleFailureCode.NOT_CONNECTED ||
                routeResult.failure.code == BleFailureCode.OPERATION_TIMEOUT
    }
}

// Stops scanning, waits for any pending connection transition and disconnects, without being cancellable.
private fun MainService.beginNordicDfuHandoff(macAddress: String): Job {
    // Returns the Job so tryConnectToDfu can join it; tryPrepareForCoreNativeDfuScan ignores it.
    return lifecycleScope.launch {
        // NonCancellable makes the sequence run to the disconnect even if lifecycleScope is
        // cancelled mid-handoff.
        withContext(NonCancellable) {
            nordicDeviceController.stopScan()
            // The pending job is captured before cancelPendingNordicConnection so it can still be
            // joined afterwards; disconnect waits until it has finished.
            val connectingJob = pendingNordicTransitionJob(macAddress)
            cancelPendingNordicConnection(macAddress)
            connectingJob?.join()
            nordicDeviceController.disconnect(macAddress)
        }
    }
}

fun MainService.changeToDfuMode(macAddress: String) {
    tryChangeToDfuMode(macAddress)
}

/**
 * The reset outcome is discarded.
 */
fun MainService.factoryResetPulseDevice(macAddress: String) {
    factoryResetPulseDeviceWithResult(macAddress) { }
}

fun MainService.factoryResetPulseDeviceWithResult(
    macAddress: String,
    onComplete: (Boolean) -> Unit,
) {
    lifecycleScope.launch {
        // A null or non-Pulse device gets onComplete(false) with no writes.
        val device = getDevice(macAddress)
        when (device) {
            is PulseDevice -> {
                // A newly constructed PulseDevice for this address; its field values are what gets
                // written to the wearable.
                val factoryDefaultDevice = PulseDevice(macAddress)
                // All writes happen inside one runExclusive call, tagged with this operation name.
                val resetResult =
                    NordicWearableRuntime.metronomeGateway.runExclusive(
                        macAddress,
                        "nordic.pulse.factory_reset",
                        {},
                    ) { wearable: WearableDevice ->
                        var firstFailure: BleResult.Failure? = null

                        // Skips the remaining writes once one has failed and keeps the first failure.
                        suspend fun writeStepIfHealthy(block: suspend () -> BleResult<*>) {
                            // After the first failure, later blocks are not even invoked; e.g. if
                            // the second accent colour fails, the remaining 11 of the 13 writes
                            // are skipped and that failure is returned.
                            if (firstFailure != null) return
                            when (val result = block()) {
                                is BleResult.Success -> Unit
                                is BleResult.Failure -> firstFailure = result
                            }
                        }

                        // List position 0, 1, 2 is passed as the accent index.
                        listOf(
                            factoryDefaultDevice.colorAccent1,
                            factoryDefaultDevice.colorAccent2,
                            factoryDefaultDevice.colorAccent3,
                        ).forEachIndexed { index, color ->
                            writeStepIfHealthy { wearable.metronome.setAccentColor(index, color, true) }
                        }

                        val hapticEffects =
                            intArrayOf(
                                factoryDefaultDevice.hapticEffectAccent1,
                                factoryDefaultDevice.hapticEffectAccent2,
                                factoryDefaultDevice.hapticEffectAccent3,
                            )
                        // The whole array is sent for each index 0 to 2, giving three writes.
                        hapticEffects.indices.forEach { index ->
                            writeStepIfHealthy { wearable.metronome.sendHapticEffects(hapticEffects, index, true) }
                        }

                        writeStepIfHealthy { wearable.settings.pulse.setDeviceName(factoryDefaultDevice.name) }
                        writeStepIfHealthy {
                            wearable.settings.pulse.setInteractionAccess(
                                PulseInteractionAccess(
                                    InteractionLockAccess.capSenseAccessSet(
                                        factoryDefaultDevice.isInteractionLockActive,
                                        factoryDefaultDevice.isTapLocked,
                                        factoryDefaultDevice.isPlayPauseLocked,
                                        factoryDefaultDevice.supportsInteractionLockPlayPause,
                                    ),
                                    InteractionLockAccess.wheelAccessSet(
                                        factoryDefaultDevice.isInteractionLockActive,
                                        factoryDefaultDevice.isWheelLocked,
                                    ),
                                ),
                            )
                        }
                        writeStepIfHealthy { wearable.metronome.setInteractionLights(0) }
                        writeStepIfHealthy { wearable.metronome.setModality(factoryDefaultDevice.metronomeModality) }
                        writeStepIfHealthy { wearable.metronome.setRetainSettings(factoryDefaultDevice.retainPulseMetronomeSettings) }
                        writeStepIfHealthy { wearable.metronome.setLedFollow(true) }
                        writeStepIfHealthy { wearable.metronome.setTapFeedback(true) }

                        // Either the first failure or Success when all 13 writes succeeded.
                        firstFailure ?: BleResult.Success(Unit)
                    }

                // An unclaimed route or any write failure leaves the stored device untouched and
                // the wearable connected.
                val applySucceeded =
                    resetResult is NordicMetronomeCommandExecutionResult.Claimed<*> &&
                        resetResult.result is BleResult.Success
                if (applySucceeded) {
                    // The local record is changed and saved only after the wearable accepted every
                    // write, then the device is disconnected.
                    factoryDefaultDevice.setDeviceToDefaultSettings(device)
                    ParseSbDeviceUtilities.saveDeviceLocally(device)
                    onDevicesUpdate()
                    nordicDeviceController.disconnect(macAddress)
                }
                // Called on both branches, from inside the lifecycleScope coroutine.
                onComplete(applySucceeded)
            }
            else -> onComplete(false)
        }
    }
}
