package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.DeviceConnectListener
import com.fendebex.bluetooth.BaseBluetoothManager.Companion.broadcastDebugToast
import com.fendebex.bluetooth.deviceextensions.shouldStartReadingFromDis
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.commons.util.SbLog

/**
 * On a successful connect, clears pending disconnect bookkeeping, starts DIS reading when the
 * device is ready, and broadcasts state 3.
 */
class GattConnectListener(private val gattManager: GattManager) : DeviceConnectListener {
  val TAG = this.javaClass.simpleName

  override fun onEvent(connectEvent: DeviceConnectListener.ConnectEvent?) {
    if (connectEvent == null) {
      return
    }

    // called on every connection event (either success or fail)
    if (connectEvent.wasSuccess()) {
      val device = connectEvent.device()
      if (device == null) {
        return
      }

      if (device.isNull()) {
        SbLog.loge(TAG, "Can't proceed with a NULL connected devices")
        return
      }

      SbLog.logi(TAG, "${device.getName_debug()} just initialized!")
      broadcastDebugToast("BLE connected \uD83D\uDCE1")

      val macAddress: String? = device.getMacAddress()

      // we can now clean up our list of devices waiting to disconnect
      if (macAddress != null) {
        // This address has connected again, so it is removed from both disconnect lists.
        gattManager.apply {
          devices.intentionallyDisconnected.remove(macAddress)
          devices.toDisconnect.remove(macAddress)
        }
      }

      if (device.shouldStartReadingFromDis()) {
        val existingDevice = gattManager.getDevice(device.getMacAddress())
        // A true result ends handling for this event: no DIS read and no state 3 broadcast.
        if (gattManager.refreshGattDatabaseIfNeeded(existingDevice, device)) return

        SbLog.log(TAG, "Read DIS called from connection event")
        gattManager.startReadingFromDis(device)
      } else {
        SbLog.log(TAG, "Connected, but can't start reading the DIS data: ${device.getName_debug()}")
      }

      // 3: connected
      gattManager.broadCastNewState(device.getMacAddress(), 3)
    } else {
      // fail event
      if (connectEvent.isRetrying()) {
        // We don't need to do anything when BLE is retrying
        // later on it will get a new connectEvent (either success or failed)
      } else {
        // Only a final failure, with no retry pending, is reported. The toast shows both the
        // transaction and bond fail reasons.
        broadcastDebugToast("Connection failed: ${connectEvent.failEvent().txnFailReason()}, ${connectEvent.failEvent().bondFailReason()} \uD83D\uDE11")
        SbLog.loge(TAG, "Device failed to connect. Fail Event: ${connectEvent.failEvent()}")
      }
    }
  }
}
