package com.fendebex.pulse.services

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import com.fendebex.devices.events.DeviceEventHub.ConnectionAttemptFailureReason
import com.fendebex.devices.events.DeviceEventHub.ConnectionAttemptPhase
import com.fendebex.pulse.data.model.singleton.ConnectedDevicesLiveData
import com.fendebex.pulse.data.model.singleton.DevicesInParseLiveData
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null address is ignored: no marker is installed and no attempt is cancelled.
 */
fun MainService.forgetDevice(macAddress: String?) {
    if (macAddress == null) return
    // The marker is installed before the coroutine starts, so an earlier pending transition for
    // this address is cancelled right away.
    val transition = installNordicTransitionMarker(macAddress)
    // Only an attempt still in the CONNECTING phase is reported as CANCELLED; other phases are
    // left alone.
    terminateNordicConnectionAttempt(macAddress)
    // UNDISPATCHED runs the forget call immediately, up to its first suspension, instead of
    // waiting for the next main-loop turn.
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            nordicDeviceController.forget(
                macAddress = macAddress,
                callback = {
                    clearNordicForgottenDeviceProjection(macAddress)
                }
            ).also(::reportNordicSettingsForgetResult)
        } finally {
            // Runs even when forget fails or the scope is cancelled, so the marker never stays
            // installed.
            releaseNordicTransitionMarker(macAddress, transition)
        }
    }
}

private suspend fun MainService.clearNordicForgottenDeviceProjection(macAddress: String) {
    withContext(Dispatchers.Main.immediate) {
        val connectedDevices = ConnectedDevicesLiveData.get()
        val devicesInParse = DevicesInParseLiveData.get()
        val activeDevices = (connectedDevices.value.orEmpty() + devicesInParse.value.orEmpty())
        // A device in both lists is visited twice. Each match is marked disconnected before
        // removal, so observers holding that object see the new state.
        activeDevices.forEach { device ->
            if (device.macAddress.equals(macAddress, ignoreCase = true)) {
                device.setConnectionState(BluetoothProfile.STATE_DISCONNECTED)
            }
        }
        val remainingConnected = connectedDevices.value.orEmpty()
            .filterNot { device -> device.macAddress.equals(macAddress, ignoreCase = true) }
        // Addresses are matched ignoring case, so "aa:bb" and "AA:BB" both drop.
        connectedDevices.value = remainingConnected
        devicesInParse.value = devicesInParse.value.orEmpty()
            .filterNot { device -> device.macAddress.equals(macAddress, ignoreCase = true) }
        // Uses the filtered list just built rather than reading the LiveData again.
        publishCurrentNordicConnectedSnapshot(remainingConnected)
    }
}

private suspend fun MainService.prepareNordicConnectionHandoff(macAddress: String): BleResult<Unit> {
    val stopResult = nordicDeviceController.stopScan()
    reportNordicServiceConnectivityResult("scan_stop_before_connect", stopResult)
    // State is published even when stopping the scan failed; the caller decides what to do with
    // the returned result.
    publishCurrentNordicControllerState()
    withContext(Dispatchers.Main.immediate) {
        val connectedDevices = ConnectedDevicesLiveData.get()
        publishCurrentNordicConnectedSnapshot(connectedDevices.value.orEmpty())
    }
    return stopResult
}

private fun MainService.publishCurrentNordicConnectedSnapshot(
    devices: List<SbDevice> = ConnectedDevicesLiveData.get().value.orEmpty()
) {
    val snapshot = HashMap<String, SbDevice>()
    for (device in devices) {
        // Keys are exact-case addresses; a later device with the same key replaces an earlier one.
        snapshot[device.macAddress] = device
    }
    DeviceEventHub.emitConnectedDevicesSnapshot(snapshot)
}

private fun MainService.emitNordicConnectionAttemptFailure(
    macAddress: String,
    result: BleResult<Unit>,
    attemptToken: Long,
    allowStaleBondGuidance: Boolean
) {
    // A success result has no reason, so nothing is emitted.
    val reason = nordicConnectionAttemptFailureReason(result) ?: return
    // Guidance only applies when the failure looks like a stale bond and Android still holds a bond.
    val recoverableStaleBond = allowStaleBondGuidance &&
        (result as? BleResult.Failure)?.failure?.code?.let { it in STALE_BOND_FAILURE_CODES } == true &&
        isAndroidBondPresent(macAddress)
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = reason,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = attemptToken,
        recoverableStaleBond = recoverableStaleBond
    )
}

private fun MainService.isAndroidBondPresent(macAddress: String): Boolean {
    // getRemoteDevice throws on a malformed address, and bond queries can throw without
    // permission. Any throw, or a missing manager or adapter, yields false.
    return runCatching {
        getSystemService(BluetoothManager::class.java)
            ?.adapter
            ?.getRemoteDevice(macAddress)
            ?.bondState == BluetoothDevice.BOND_BONDED
    }.getOrDefault(false)
}

private fun emitNordicConnectionAttemptCancellation(
    macAddress: String,
    attemptToken: Long
) {
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = ConnectionAttemptFailureReason.CANCELLED,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = attemptToken
    )
}

private fun terminateNordicConnectionAttempt(macAddress: String) {
    val state = DeviceEventHub.connectionAttemptState(
        macAddress = macAddress,
        transport = DeviceConnectionTransport.NORDIC
    ) ?: return
    if (state.phase != ConnectionAttemptPhase.CONNECTING) return
    // Reuses the attempt's own token so the failure is tied to that attempt.
    DeviceEventHub.emitConnectionAttemptFailure(
        macAddress = macAddress,
        reason = ConnectionAttemptFailureReason.CANCELLED,
        transport = DeviceConnectionTransport.NORDIC,
        attemptToken = state.attemptToken
    )
}

private fun MainService.installNordicTransitionMarker(macAddress: String): CompletableJob {
    val marker = Job()
    val existing = installPendingNordicTransition(
        macAddress = macAddress,
        marker = marker
    )
    existing?.cancel()
    return marker
}

private fun MainService.releaseNordicTransitionMarker(macAddress: String, marker: CompletableJob) {
    // Completing first resumes anything waiting on the marker before the pending entry is cleared.
    marker.complete()
    clearPendingNordicConnection(macAddress = macAddress, marker = marker)
}

fun MainService.terminateAllNordicConnectionAttempts() {
    // The states are filtered up front; each call below looks its attempt up again.
    val activeAttempts = DeviceEventHub.connectionAttemptStates.value
        .filter { state ->
            state.transport == DeviceConnectionTransport.NORDIC &&
                state.phase == ConnectionAttemptPhase.CONNECTING
        }
    activeAttempts.forEach { state ->
        terminateNordicConnectionAttempt(state.macAddress)
    }
}

fun nordicConnectionAttemptFailureReason(
    result: BleResult<Unit>
): ConnectionAttemptFailureReason? {
    // Success, or a failure without a code, gives null. CANCELLED maps to CANCELLED, and any other
    // code maps to FAILED.
    val code = (result as? BleResult.Failure)?.failure?.code ?: return null
    return if (code == BleFailureCode.CANCELLED) {
        ConnectionAttemptFailureReason.CANCELLED
    } else {
        ConnectionAttemptFailureReason.FAILED
    }
}
