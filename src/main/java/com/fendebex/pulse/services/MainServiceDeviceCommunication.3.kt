package com.fendebex.pulse.services

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.devices.SbDevice
import com.fendebex.devices.events.DeviceConnectionTransport
import com.fendebex.devices.events.DeviceEventHub
import kotlinx.coroutines.launch
import java.util.Locale

fun MainService.reconnectToDeviceAfterDfu(
  macAddress: String,
  delayMs: Long
) {
  // This throws on a thread without a Looper; the reconnect runs on the caller's looper.
  val handler = Handler(Looper.myLooper()!!)
  handler.postDelayed({
    reconnectToDevice(macAddress)
  }, delayMs)

}


fun MainService.connectToLastUsedDevice() {
  val deviceId = SharedPreferencesUtils.getString(
      this,
      "last_device_connected",
      ""
  )
  if (deviceId.isEmpty()) {
    return
  }
  val device: SbDevice? = getDevice(deviceId)
  // An unknown device still gets a connect; only a known device in state 4 is skipped.
  if (device != null && device.connectionState == 4) {
    return
  }
  Handler(Looper.getMainLooper()).postDelayed(
      {
        connectToDevice(deviceId)
      }, 250
  )
}


fun MainService.disconnectDevice(macAddress: String) {
  if (isCountInEnabledFlag && isCountInExecuting) {
    try {
      // Restore failures are ignored so the disconnect still proceeds.
      restoreCountInConfigForAll()
    } catch (_: Exception) {
    }
  }

  cancelQueuedNordicConnection(macAddress)
  // The marker is installed before the attempt is terminated and released in the finally block, so
  // it is dropped even if the disconnect throws.
  val transitionMarker = installNordicTransitionMarker(macAddress)
  terminateNordicConnectionAttempt(macAddress)
  lifecycleScope.launch {
    try {
      prepareNordicDisconnectProtocol(macAddress)
      reportNordicServiceConnectivityResult(
        "disconnect",
        nordicDeviceController.disconnect(macAddress)
      )
    } finally {
      releaseNordicTransitionMarker(macAddress, transitionMarker)
    }
  }
}

fun MainService.disconnectAllDevices() {
  if (isCountInEnabledFlag) {
    try {
      restoreCountInConfigForAll()
    } catch (_: Exception) {
    }
  }
  val pendingMacAddresses =
    cancelAllPendingNordicConnections() +
      nordicDeviceController.state.value.sessions.values.map { it.address }
  val eventHubNordicAttempts = DeviceEventHub.connectionAttemptStates.value
    .filter { it.transport == DeviceConnectionTransport.NORDIC }
    .map { it.macAddress }
  // Addresses are deduplicated case-insensitively, keeping the first spelling seen
  val desiredMacAddresses = (pendingMacAddresses + eventHubNordicAttempts)
    .distinctBy { it.uppercase(Locale.ROOT) }
  // Each address gets its own marker before all attempts are terminated, and each is released with
  // the marker it was given.
  val transitionMarkers = desiredMacAddresses.associateWith { installNordicTransitionMarker(it) }
  terminateAllNordicConnectionAttempts()
  lifecycleScope.launch {
    try {
      desiredMacAddresses.forEach { macAddress -> prepareNordicDisconnectProtocol(macAddress) }
      reportNordicServiceConnectivityResult(
        "disconnect_all",
        nordicDeviceController.disconnectAll()
      )
    } finally {
      transitionMarkers.forEach { (macAddress, marker) ->
        releaseNordicTransitionMarker(macAddress, marker)
      }
    }
  }
}
