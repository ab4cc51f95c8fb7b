/*
 * Reacts to bond events for a GattManager. On success, a pulse or core device that is already
 * connected and has discovered its services starts the DIS read; any other device only gets a log.
 * On failure it branches on device type and the library's fail reason: a pulse device is
 * reconnected for one code only. A core device is always disconnected and reconnected, with a
 * reason that depends on the code, and some codes remove the bond first.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.BleDeviceState
import com.cyritro.sweetblue.BondListener
import com.fendebex.bluetooth.BaseBluetoothManager.Companion.broadcastDebugToast
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.bluetooth.gatt.constants.SbReconnectionAttemptReason
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.constants.SbDeviceType

class GattBondListener(private val gattManager: GattManager) : BondListener {
  val TAG = this.javaClass.simpleName

  override fun onEvent(bondEvent: BondListener.BondEvent?) {
    if (bondEvent == null) {
      return
    }

    if (bondEvent.wasSuccess()) {
      val bondedDevice = bondEvent.device()
      if (bondedDevice == null) {
        return
      }

      // A non-null device object can still report isNull(); such a device is logged and skipped.
      if (bondedDevice.isNull()) {
        SbLog.loge(TAG, "Can't proceed with a NULL bonded device")
        return
      }
      broadcastDebugToast("${bondedDevice.getName_native()} bonded ⛓")

      when (bondedDevice.sbDeviceType()) {
        SbDeviceType.PULSE_DEVICE,
        SbDeviceType.CORE_DEVICE -> {
          // The DIS read needs both an open connection and discovered services, so bonding alone
          // does not start it here.
          if (bondedDevice.`is`(BleDeviceState.CONNECTED) && bondedDevice.`is`(BleDeviceState.SERVICES_DISCOVERED)) {
            SbLog.log(TAG, "Read DIS called from bonding event")
            gattManager.startReadingFromDis(bondedDevice)
          } else {
            SbLog.log(TAG, "Bonded, but can't start reading the DIS data: ${bondedDevice.getName_debug()}")
          }
        }

        else -> { /* no op*/ }
      }
    } else {
      val bondedDevice = bondEvent.device()
      if (bondedDevice == null) {
        return
      }

      // bond fail reason codes
      when (bondedDevice.sbDeviceType()) {
        SbDeviceType.PULSE_DEVICE -> {
          // Only fail reason 2 leads to a disconnect and reconnect with BONDING_FAILED; any other
          // code is logged and the pulse device is left as it is.
          if (bondEvent.failReason() == 2) {
            broadcastDebugToast("Pulse bond err. retry ⛓")
            gattManager.disconnectAndSmartReconnect(bondedDevice.getMacAddress(), SbReconnectionAttemptReason.BONDING_FAILED)
          } else {
            broadcastDebugToast("Pulse bond err. no retry ⛓")
            SbLog.logi(TAG, "Pulse: Bonding failed with unhandled reason: ${bondEvent.failReason()}")
          }
        }

        SbDeviceType.CORE_DEVICE -> {
          // Every branch of the when below assigns this exactly once, so the reconnect after it
          // always has a reason.
          val bonReason: SbReconnectionAttemptReason

          when (bondEvent.failReason()) {
            1,
            6 -> {
              broadcastDebugToast("Core bond timeout ⛓")
              SbLog.logw(TAG, "Core: reason: ${bondEvent.failReason()}, device: ${bondedDevice.getName_debug()}")
              bonReason = SbReconnectionAttemptReason.BONDING_TIMED_OUT
            }

            2,
            9 -> {
              // For codes 2 and 9 the existing bond is removed before the reconnect at the end of
              // this branch.
              bondedDevice.unbond()
              broadcastDebugToast("Core bond err. unbond ⛓")
              SbLog.loge(TAG, "Is the Core blocking the pairing request because it's already bonded to another device? reason: ${bondEvent.failReason()}, device: ${bondedDevice.getName_debug()}")
              bonReason = SbReconnectionAttemptReason.BONDING_FAILED
            }

            else -> {
              SbLog.logw(TAG, "Core: Bonding failed with unhandled reason: ${bondEvent.failReason()}")
              broadcastDebugToast("Core bond unhandled err. ⛓")
              bonReason = SbReconnectionAttemptReason.BONDING_FAILED
            }
          }

          // The MAC address comes from the event here, while the pulse branch reads it from the
          // device.
          gattManager.disconnectAndSmartReconnect(bondEvent.macAddress(), bonReason)
        }

        SbDeviceType.UNKNOWN_DEVICE -> {
          SbLog.loge(TAG, "Bonding failed for UNKNOWN_DEVICE with reason: ${bondEvent.failReason()}")
        }

        else -> { /* no op*/ }
      }
    }
  }
}
