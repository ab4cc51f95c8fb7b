package com.fendebex.pulse.services

import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.PulseDevice
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Sends the pre-disconnect protocol commands. The interaction unlock and the
// multilink step are only sent to Pulse devices; the voluntary disconnect always is.
private suspend fun MainService.prepareNordicDisconnectProtocol(
    macAddress: String
) {
    val isPulse = getDevice(macAddress) is PulseDevice

    if (isPulse) {
        val interactionUnlock =
            NordicWearableRuntime.metronomeGateway.releaseInteractionLock(macAddress) { }
        logNordicMetronomeRoute(this, "pre_disconnect_interaction_unlock", macAddress, interactionUnlock)
    }
    val voluntaryDisconnect =
        NordicWearableRuntime.metronomeGateway.sendVoluntaryDisconnect(macAddress) { }
    logNordicMetronomeRoute(this, "pre_disconnect_voluntary", macAddress, voluntaryDisconnect)

    // Turn multilink awareness off for Pulse devices.
    if (isPulse) {
        val multilink =
            NordicWearableRuntime.metronomeGateway.setMultilinkAwareness(macAddress, false) { }
        logNordicMetronomeRoute(this, "pre_disconnect_multilink_false", macAddress, multilink)
    }
}

fun MainService.powerOffDevice(macAddress: String?) {
    val address = macAddress ?: return
    // The marker is released only after cleanup in the finally below, so it spans cancellation,
    // power-off and cleanup.
    val transitionMarker = installNordicTransitionMarker(address)
    cancelQueuedNordicConnection(address)
    terminateNordicConnectionAttempt(address)
    // UNDISPATCHED runs the body on the calling thread up to its first suspension, so the
    // reconnect suppression starts before this function returns.
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            // If suppressing automatic reconnect fails, no power-off command is sent, but the
            // cleanup below still runs.
            when (
                nordicDeviceController.suppressAutomaticReconnect(address)
            ) {
                is BleResult.Failure -> Unit
                else -> NordicWearableRuntime.metronomeGateway.powerOff(address) { }
                    .also { logNordicMetronomeRoute(this@powerOffDevice, "power_off", address, it) }
            }
        } finally {
            // NonCancellable lets the suspending cleanup run to completion even when
            // lifecycleScope has already been cancelled.
            withContext(NonCancellable) {
                powerOffCleanup(address)
            }
            releaseNordicTransitionMarker(address, transitionMarker)
        }
    }
}
