package com.fendebex.pulse.services

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.fendebex.bluetooth.transport.BleFailureCode
import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.arch.data.SbMetronomeSettings
import com.fendebex.devices.arch.enums.SbHapticEffect
import com.fendebex.pulse.bluetooth.nordic.NordicDeviceSettingsCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import com.fendebex.pulse.bluetooth.nordic.NordicWearableRuntime
import com.fendebex.pulse.utilities.datastore.ParseSbDeviceUtilities
import kotlinx.coroutines.launch

fun reportNordicSettingsForgetResult(
  result: BleResult<Unit>,
  logError: (String, String) -> Unit,
) {
  // Successes, and failures without a cause, are never logged.
  val failure = result as? BleResult.Failure ?: return
  val cause = failure.failure ?: return
  logError(
    "NordicSettingsForget",
    "Device-settings forget failed: code=${cause.code}",
  )
}

fun reportNordicServiceConnectivityResult(
  operation: String,
  result: BleResult<Unit>,
  logError: (tag: String, message: String) -> Unit = { tag, message -> Log.e(tag, message) },
) {
  val failure = result as? BleResult.Failure ?: return
  val cause = failure.failure ?: return
  // Prefer the underlying cause code when it is present and parses; otherwise fall back to the failure code.
  val causeCode = cause.details["cause_code"]
    ?.let { runCatching { BleFailureCode.valueOf(it) }.getOrNull() }
    ?: cause.code
  logError(
    "NordicServiceBLE",
    "Nordic service operation=$operation failed: code=${cause.code} " +
      "cause=$causeCode retryable=${cause.isRetryable}",
  )
}

fun MainService.sendHapticEffect(
  macAddress: String,
  hapticEffects: IntArray,
  selectedAccentIndex: Int,
) {
  // Captured before launching so the notify flag and the preview check reflect whether playback
  // was running at call time, not when the coroutine runs.
  val isPlaying = this.isPlaying()

  lifecycleScope.launch {
    val device = getDevice(macAddress)
    // Core devices get full settings built from the device itself, so hapticEffects only chooses
    // their preview waveform.
    val settingsResult = if (device is CoreDevice) {
      val sbSettings = SbMetronomeSettings(device)
      NordicWearableRuntime.metronomeGateway.sendSettings(
        macAddress = macAddress,
        settings = sbSettings,
      ) { }
    } else {
      NordicWearableRuntime.metronomeGateway.sendHapticEffects(
        macAddress = macAddress,
        hapticEffects = hapticEffects,
        selectedAccentIndex = selectedAccentIndex,
        notify = !isPlaying,
      ) { }
    }
    logNordicMetronomeSettingsRoute(
      "haptic_effects",
      macAddress,
      settingsResult,
    )

    // Only stopped Core devices get a separate preview, while other devices rely on notify =
    // !isPlaying.
    if (device is CoreDevice && !isPlaying) {
      // An out-of-range accent index or an int that fromInt cannot map skips the preview.
      val previewId = hapticEffects.getOrNull(selectedAccentIndex)?.let {
        SbHapticEffect.fromInt(it)
      }
      if (previewId != null) {
        val previewResult = NordicWearableRuntime.metronomeGateway.sendHapticPreview(
          macAddress = macAddress,
          waveformID = previewId,
        ) { }
        logNordicMetronomeSettingsRoute(
          "haptic_preview",
          macAddress,
          previewResult,
        )
      }
    }
  }
}

fun MainService.sendHapticEffectPreview(
  macAddress: String,
  waveformID: SbHapticEffect,
) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.metronomeGateway.sendHapticPreview(
      macAddress = macAddress,
      waveformID = waveformID,
    ) { }
    logNordicMetronomeSettingsRoute(
      "haptic_preview",
      macAddress,
      result,
    )
  }
}

fun MainService.sendDeviceName(
  macAddress: String,
  name: String,
  onResult: (Boolean) -> Unit = {},
) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.deviceSettingsGateway
      .setDeviceName(macAddress = macAddress, name = name) { }
    // LegacyExecuted counts as success without any BleResult to inspect.
    val success = when (result) {
      is NordicDeviceSettingsCommandExecutionResult.Claimed ->
        result.result is BleResult.Success
      is NordicDeviceSettingsCommandExecutionResult.LegacyExecuted -> true
      is NordicDeviceSettingsCommandExecutionResult.InvalidIdentity -> false
    }
    onResult(success)
  }
}

/**
 * Sends discreet mode through the Nordic gateway and, once the command succeeds,
 * updates the local Pulse device mode (visual vs discreet).
 */
fun MainService.sendDiscreetMode(macAddress: String, value: Boolean) {
  lifecycleScope.launch {
    val result = NordicWearableRuntime.metronomeGateway
      .setDiscreetMode(macAddress = macAddress, enabled = value) { }
    val bleAck = result is NordicMetronomeCommandExecutionResult.Claimed &&
      result.result is BleResult.Success
    // Local state changes only after a claimed, successful BLE write, so a failed command leaves
    // the stored mode untouched.
    if (!bleAck) return@launch

    val pulseDevice = getDevice(macAddress) as? PulseDevice ?: return@launch
    // Discreet mode is the inverse of visual mode.
    pulseDevice.visualEnabled = !value
    ParseSbDeviceUtilities.saveDeviceLocally(pulseDevice)
    // Listeners are notified only after the device has been saved locally.
    onDevicesUpdate()
  }
}
