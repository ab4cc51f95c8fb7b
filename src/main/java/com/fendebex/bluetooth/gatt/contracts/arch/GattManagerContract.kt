/*
 * Combines the connector, sender, reader and device-event contracts into one manager interface. It
 * adds device lookup, smart reconnection, charging state, listener registration and broadcasts of
 * state, toasts, low-battery alerts and device updates. Both listener setters take nullable
 * values, so the signature allows passing null.
 */
package com.fendebex.bluetooth.gatt.contracts.arch

import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.bluetooth.gatt.contracts.ConnectedDevicesListener
import com.fendebex.bluetooth.gatt.contracts.GattManagerListener
import com.fendebex.devices.SbDevice

interface GattManagerContract : GattConnectorContract, GattSenderContract, GattReaderContract,
    GattDeviceEventsContract {

    /**
     * The nullable result must be checked before use.
     */
    fun getDevice(deviceID: String): SbDevice?

    fun broadcastAppUpdateRequired()

    fun disconnectAndSmartReconnect(macAddress: String, reason: SbReconnectionAttemptReason): Boolean

    fun broadcastLowBatteryAlertIfNeeded(
        previousLevel: Int,
        currentlevel: Int,
        deviceName: String
    )

    fun broadCastNewState(deviceID: String, state: Int): Boolean

    /**
     * Communicate to the Ui thread that this [toastMsgStringID] needs to be shown as a toast
     */
    fun broadcastToast(toastMsgStringID: Int)

    fun createMultilinkAwareness()

    fun setDeviceCharging(macAddress: String, isCharging: Boolean)

    fun broadcastDevicesUpdatedFromGattFramer()

    fun setBleListener(gattManagerListener: GattManagerListener?)

    fun setConnectedDevicesListener(connectedDevicesListener: ConnectedDevicesListener?)
}
