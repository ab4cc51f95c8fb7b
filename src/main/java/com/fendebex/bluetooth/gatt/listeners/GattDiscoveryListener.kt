/*
 * Processes scan results for a GattManager. It drops undiscovered events, and it drops devices
 * that advertise no manufacturer data unless they are in recovery mode. A device whose MAC is in
 * devicesToConnect is connected, and scanning stops once that set is empty. Any other device is
 * looked up or built from its device type and given its advertisement data. If it is new to the
 * scanned map, it is added there and the listener gets a fresh list of all scanned devices.
 */
package com.fendebex.bluetooth.gatt.listeners

import com.cyritro.sweetblue.DiscoveryListener
import com.fendebex.bluetooth.deviceextensions.isInRecoveryMode
import com.fendebex.bluetooth.deviceextensions.sbDeviceType
import com.fendebex.bluetooth.gatt.GattManager
import com.fendebex.commons.util.SbLog
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.SbDevice
import com.fendebex.devices.constants.CoreProductIdentifier
import com.fendebex.devices.constants.SbDeviceType

class GattDiscoveryListener(private val gattManager: GattManager) : DiscoveryListener {
  private val TAG = this.javaClass.simpleName

  override fun onEvent(discoveryEvent: DiscoveryListener.DiscoveryEvent?) {
    if (discoveryEvent == null) {
      return
    }

    SbLog.logi(TAG, "DiscoveryListener: $discoveryEvent")
    if (discoveryEvent.was(DiscoveryListener.LifeCycle.UNDISCOVERED)) {
      return
    }

    val device = discoveryEvent.device()
    if (device == null) {
      return
    }
    val manufacturerData: ByteArray = device.getManufacturerData()

    // Skip devices without advertised manufacturerData,
    // unless the device is in recovery mode
    if (manufacturerData.isEmpty() && !device.isInRecoveryMode()) {
      return
    }

    if (gattManager.devicesToConnect.contains(device.getMacAddress())) {
      SbLog.log(TAG, "Device " + device.getName_debug().toString() + " discovered!")
      gattManager.connect(device.getMacAddress(), false)
      // The scan stops only if devicesToConnect is empty after the connect call; otherwise
      // scanning goes on for the remaining addresses.
      if (gattManager.devicesToConnect.isEmpty()) {
        gattManager.bleManager?.stopScan()
      }
    } else {
      // A known device is reused so new advertisements update it. A new one is built only for the
      // pulse, core, core 2 and spark types, each with its own fallback name when the native name
      // is null.
      var deviceScanned: SbDevice? = gattManager.getDevice(device.getMacAddress())
      if (deviceScanned == null) {
        when (device.sbDeviceType()) {
          SbDeviceType.PULSE_DEVICE -> {
            deviceScanned = PulseDevice((device.getMacAddress()), device.getName_native() ?: "Pulse")
          }

          SbDeviceType.CORE_DEVICE -> {
            deviceScanned = CoreDevice(device.getMacAddress(), device.getName_native() ?: "Core", CoreProductIdentifier.CORE, device.isInRecoveryMode())
          }

          SbDeviceType.CORE2_DEVICE -> {
            deviceScanned = CoreDevice(device.getMacAddress(), device.getName_native() ?: "Core 2", CoreProductIdentifier.CORE2, device.isInRecoveryMode())
          }

          SbDeviceType.SPARK_DEVICE -> {
            deviceScanned = CoreDevice(device.getMacAddress(), device.getName_native() ?: "Spark", CoreProductIdentifier.SPARK, device.isInRecoveryMode())
          }

          SbDeviceType.UNKNOWN_DEVICE -> deviceScanned = null
        }
      }

      deviceScanned?.run {
        // This runs for every processed advertisement, including devices already in the scanned
        // map, so their properties follow the latest data.
        setupPropertiesFromAdvertisementData(manufacturerData)

        // The listener is notified only when a MAC enters the scanned map for the first time;
        // later advertisements update properties without a callback.
        val isNewDevice = !gattManager.devices.scanned.containsKey(macAddress)
        if (isNewDevice) {
          gattManager.devices.scanned[macAddress] = this
          // The listener gets a separate list, not the map's live values view.
          val devicesScanned: ArrayList<SbDevice> = ArrayList()
          for (bleDevice in gattManager.devices.scanned.values) {
            devicesScanned.add(bleDevice)
          }

          SbLog.logi(gattManager.TAG, "Updating the devicesScanned list")
          gattManager.listener?.onDevicesScanned(devicesScanned)
        }
      } ?: run {
        SbLog.logw(TAG, "Can't setupPropertiesFromAdvertisementData for null SbDevice: ${device.getMacAddress()}")
      }
    }
  }
}
