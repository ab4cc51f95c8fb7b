package com.fendebex.devices.events

import com.fendebex.devices.SbDevice

/**
 * One event of [DeviceEventHub.events]: the hub's scan, connection and unlock events as one type.
 */
sealed class DeviceEvent {
    data class ScanState(val isScanning: Boolean, val didFail: Boolean) : DeviceEvent()
    data class ConnectedDevices(val activeDevices: HashMap<String, SbDevice>) : DeviceEvent()
    data class ScanResult(val scannedDevices: List<SbDevice>) : DeviceEvent()
    data class Disconnection(val payload: DeviceEventHub.DisconnectionPayload) : DeviceEvent()
    data class ConnectionAttemptState(val payload: DeviceEventHub.ConnectionAttemptStatePayload) : DeviceEvent()
    data class ConnectionAttemptFailure(val payload: DeviceEventHub.ConnectionAttemptFailurePayload) : DeviceEvent()
    data class DeviceUnlocked(val isUnlocked: Boolean, val macAddress: String?) : DeviceEvent()
}
