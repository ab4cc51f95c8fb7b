/*
 * Handles the outcome of MTU negotiation for a device through the manager. On success it may push
 * a metronome configuration and then lets the manager finish device setup. On failure it
 * disconnects the device and asks the manager to reconnect, tagging the attempt with the MTU
 * failure reason.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.fendebex.bluetooth.BaseBluetoothManager
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.contracts.GattMtuNegotiationListenerContract
import com.fendebex.devices.arch.data.SbMetronomeData

class GattMtuNegotiationListener(private val gattManager: GattManager) : GattMtuNegotiationListenerContract {
    override fun onMtuNegotiationSucceeded(macAddress: String) {
        BaseBluetoothManager.broadcastDebugToast("MTU Neg. Suc. ✅")
        gattManager.apply {
            // The configuration is sent only when a listener gives a rhythm; setup is finished either way.
            listener?.onRhythmAsked()?.let { sendMetronomeConfiguration(macAddress, SbMetronomeData(it), 15) }
            finishDeviceSetupIfNeeded(macAddress)
        }
    }

    override fun onMtuNegotiationFailed(macAddress: String) {
        BaseBluetoothManager.broadcastDebugToast("MTU Neg. Failed \uD83E\uDDF3")
        // No setup completion is tried here; recovery is left to the manager's reconnect path,
        // which receives the reason.
        gattManager.disconnectAndSmartReconnect(macAddress, SbReconnectionAttemptReason.MTU_NEGOTIATION_FAILED)
    }
}
