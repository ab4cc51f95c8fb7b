package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.bluetooth.wearable.settings.appdock.AppDockConfiguration

/** Reads the current AppDock configuration from the device settings. */
internal suspend fun readAppDockConfiguration(
  device:
    WearableDevice,
): BleResult<AppDockConfiguration> = device.settings.readAppDockConfiguration(
  )
