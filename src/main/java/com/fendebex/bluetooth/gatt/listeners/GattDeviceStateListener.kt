/*
 * Handles device state changes for a GattManager. When services are discovered, the manager may
 * refresh the GATT database, which ends handling of the event; otherwise the DIS read starts if
 * the device allows it. A disconnect is acted on only when broadCastNewState reports a change.
 * Then the manager's disconnect handling, the multilink flag for a sole remaining device, the
 * color map and the listener's tick colors are updated in that order. Reconnecting states are
 * broadcast as connecting only while Bluetooth is supported and enabled.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.DeviceStateListener
import com.fendebex.bluetooth.deviceextensions.shouldStartReadingFromDis
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.commons.util.SbLog

class GattDeviceStateListener(private val gattManager: GattManager) : DeviceStateListener {

  private val TAG = this.javaClass.simpleName

  override fun onEvent(stateEvent: DeviceStateListener.StateEvent?) {
    if (stateEvent == null) {
      return
    }

    // Device's services were discovered
    if (stateEvent.didEnter(BleDeviceState.SERVICES_DISCOVERED)) {
      val bleDevice = stateEvent.device()
      if (bleDevice == null) {
        return
      }
      if (bleDevice.isNull()) {
        SbLog.loge(TAG, "Can't proceed with a NULL device (services disc.)")
        return
      }
      val existingDevice = gattManager.getDevice(stateEvent.macAddress())
      // A true result returns from onEvent itself, so the disconnect and reconnecting checks below
      // are also skipped for this event.
      if (gattManager.refreshGattDatabaseIfNeeded(existingDevice, bleDevice)) return

      if (bleDevice.shouldStartReadingFromDis()) {
        SbLog.log(TAG, "Read DIS called from services_discovered event")
        gattManager.startReadingFromDis(bleDevice)
      } else {
        SbLog.log(TAG, "Services discovered, but can't start reading the DIS data:" + bleDevice.getName_debug())
      }
    }

    when {
      stateEvent.didEnter(BleDeviceState.DISCONNECTED) || stateEvent.didEnter(BleDeviceState.BLE_DISCONNECTED) -> {
        // 0: disconnected; returns false if the device was already flagged as disconnected
        if (gattManager.broadCastNewState(stateEvent.device()?.getMacAddress() ?: "", 0)) {
          gattManager.onDeviceDisconnected(stateEvent.macAddress())
          SbLog.logw(gattManager.TAG, "${stateEvent.device().getName_debug()} disconnected")

          // Only one device left connected: turn off its multilink awareness flag
          if (gattManager.getDevice(stateEvent.device()?.getMacAddress() ?: "") != null && gattManager.getConnectedDevices().size == 1) {
            gattManager.sendMultilinkAwarenessFlag(gattManager.getConnectedDevices().values.first().macAddress, false)
          }

          val macAddress: String = stateEvent.device()?.getMacAddress() ?: ""
          gattManager.colorMap.remove(macAddress)
          // The values are copied into a list so the first remaining entry can be picked; which
          // entry is first follows the map's iteration order.
          val colors: MutableList<IntArray> = ArrayList(gattManager.colorMap.values)

          gattManager.listener?.run {
            if (colors.size > 0) {
              // Ticks 0 to 2 take the three components of the first remaining color array, e.g.
              // [a, b, c] sets tick 0 to a, tick 1 to b and tick 2 to c. With no colors left, each
              // tick gets -1000 instead.
              onTickColorChanged(0, colors[0][0])
              onTickColorChanged(1, colors[0][1])
              onTickColorChanged(2, colors[0][2])
            } else {
              onTickColorChanged(0, -1000)
              onTickColorChanged(1, -1000)
              onTickColorChanged(2, -1000)
            }
          }
        } else {
          SbLog.logw(
              gattManager.TAG,
              "Unnecessary call to the state listener from the BLE stack: Device ${stateEvent.device()
                .getName_debug()} was already flagged as disconnected."
          )
        }
      }

      stateEvent.didEnter(BleDeviceState.RECONNECTING_SHORT_TERM) || stateEvent.didEnter(BleDeviceState.RECONNECTING_LONG_TERM) -> {

        // Don't report reconnecting while Bluetooth is off or unsupported
        if (!gattManager.isBluetoothSupportedAndEnabled()) {
          return
        }

        // 5: connecting
        gattManager.broadCastNewState(stateEvent.macAddress(), 5)
      }
    }
  }
}
