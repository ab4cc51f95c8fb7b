/*
 * Runs on each timer tick, but does its work only when a handler is present, and then on that
 * handler's thread. It picks one active device from the GattManager and feeds it a random raw
 * battery value. It posts a low-battery event at one exact percentage, then tells both manager
 * listeners that devices changed.
 */
package com.fendebex.bluetooth.gatt

import android.os.Handler

import com.fendebex.devices.SbDevice
import com.fendebex.devices.eventbus.DeviceLowBatteryEvent

import java.util.ArrayList
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

/**
 * Test task that gives a random active device a random battery level and notifies the listeners.
 */
class BatteryNotificationTask(
  private val handler: Handler?,
  private val manager: GattManager,
) : TimerTask() {
  override fun run() {
    handler?.post {
      val deviceKeys = ArrayList<String>(manager.getActiveDevices().keys)
      // The rounding gives a value from 0 to size. Zero skips this tick, and 1..size maps onto
      // keys 0..size-1. For example, size 3 and random 0.6 give rint(1.8)=2, which picks key index
      // 1.
      val randomIndex = Math.rint(manager.getActiveDevices().size * Math.random()).toInt()
      val randomBatteryVoltage = (Math.random() * 100).toInt()
      if (randomIndex > 0) {
        val device: SbDevice? = manager.getActiveDevices()[deviceKeys[randomIndex - 1]]
        if (device != null) {
          device.updateBatteryPercentageWithRawValue(randomBatteryVoltage)
          // The event fires only when the converted percentage equals exactly 19, not for other
          // low values.
          if (device.batteryPercentage == 19) {
            EventBus.getDefault().post(
              DeviceLowBatteryEvent(device.name),
            )
          }
          manager.listener?.onDevicesUpdate()
          manager.connectedDevicesBatteryPercentageListener?.onDevicesUpdate(manager.getConnectedDevices())
        }
      }
    }
  }
}
