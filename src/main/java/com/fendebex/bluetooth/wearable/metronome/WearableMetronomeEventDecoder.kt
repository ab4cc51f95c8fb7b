/*
 * Turns BLE notifications from a wearable metronome into typed WearableMetronomeEvent values, or
 * null when a notification is not handled. decode checks the battery-level characteristic first
 * for every product, then routes by product. For PULSE, packets on one fixed characteristic are
 * classified by an event byte at index 2. For CORE, CORE_TWO and SPARK, packets are classified by
 * which characteristic, under which service, sent them. Every event produced carries the
 * notification's connection and service generations, and packets on a recognized channel that
 * match no known shape mostly come back as Raw rather than null.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.gatt.pojos.SetlistControlCommand
import com.fendebex.bluetooth.transport.BleCharacteristic
import com.fendebex.bluetooth.transport.BleNotification
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.DeviceProfileDecoders
import com.fendebex.bluetooth.wearable.profile.ProfileDecodeResult
import com.fendebex.bluetooth.wearable.profile.WearableProduct
import com.fendebex.devices.arch.enums.SbSystemOperations

internal object WearableMetronomeEventDecoder {
  /**
   * PULSE notifications must arrive on this service and characteristic pair. decodePulse compares
   * the whole BleCharacteristic, so the same characteristic UUID under another service is
   * rejected.
   */
  private val pulseNotificationCharacteristic = BleCharacteristic(
    serviceUuid = FendebexGattProfile.PULSE_SERVICE,
    characteristicUuid = FendebexGattProfile.PULSE_TX_CHARACTERISTIC,
  )

  fun decode(
    product: WearableProduct,
    notification: BleNotification,
  ): WearableMetronomeEvent? {
    val value = notification.value
    // This check runs before the product switch, so battery notifications decode the same way for
    // every product, including UNKNOWN. A failed battery decode yields null, not Raw.
    if (notification.characteristic == FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC) {
      return when (val result = DeviceProfileDecoders.decodeBatteryPercentage(value)) {
        is ProfileDecodeResult.Success -> WearableMetronomeEvent.BatteryLevelChanged(
          result.value,
          notification.connectionGeneration,
          notification.serviceGeneration,
        )
        is ProfileDecodeResult.Failure -> null
      }
    }
    return when (product) {
      WearableProduct.PULSE -> decodePulse(notification, value)
      WearableProduct.CORE,
      WearableProduct.CORE_TWO,
      WearableProduct.SPARK,
      -> decodeCore(product, notification, value)
      // Apart from the battery case above, UNKNOWN products emit nothing.
      WearableProduct.UNKNOWN -> null
    }
  }

  private fun decodePulse(
    notification: BleNotification,
    value: ByteArray,
  ): WearableMetronomeEvent? {
    // At least three bytes are needed because the event code sits at index 2.
    if (
      notification.characteristic != pulseNotificationCharacteristic ||
      value.size < 3
    ) {
      return null
    }
    // Masking with 0xFF reads the byte as unsigned, so 0xEF compares as 239 rather than -17.
    val event = value[2].toInt() and 0xFF
    return when {
      event == 0x0C -> WearableMetronomeEvent.Tap(
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      // Branches are tried in order. A 0x0D packet shorter than four bytes matches no later branch
      // and ends as Raw in the else case, as do the other length-guarded codes.
      event == 0x0D && value.size >= 4 -> when (
        val result = DeviceProfileDecoders.decodeChargerState(WearableProduct.PULSE, value)
      ) {
        is ProfileDecodeResult.Success -> WearableMetronomeEvent.ChargingStateChanged(
          result.value,
          notification.connectionGeneration,
          notification.serviceGeneration,
        )
        is ProfileDecodeResult.Failure -> null
      }
      // Because && binds tighter than ||, 0x0E always requests a disconnect. 0x04 does so only
      // when byte 3 is zero, and a 0x04 packet with any other byte 3 ends as Raw.
      event == 0x0E || event == 0x04 && value.size >= 4 && value[3] == 0.toByte() -> {
        WearableMetronomeEvent.DisconnectRequested(
          notification.connectionGeneration,
          notification.serviceGeneration,
        )
      }
      // PulseReadback, Bpm and ClassicSyncRoundTrip receive a copy of the array, while Raw events
      // receive the notification's array itself.
      event == 0xEF && value.size >= 4 -> WearableMetronomeEvent.PulseReadback(
        value.copyOf(),
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      event == 0x02 -> WearableMetronomeEvent.Bpm(
        value.copyOf(),
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      event == 0x2F -> {
        // A 0x2F packet needs seven bytes to become a round-trip event; a shorter one is kept as
        // Raw instead of being dropped.
        if (value.size >= 7) {
          WearableMetronomeEvent.ClassicSyncRoundTrip(
            value.copyOf(),
            notification.connectionGeneration,
            notification.serviceGeneration,
          )
        } else {
          WearableMetronomeEvent.Raw(
            notification.characteristic,
            value,
            notification.connectionGeneration,
            notification.serviceGeneration,
          )
        }
      }
      // The wheel value comes from byte 1, not byte 3: a zero there maps to 1, and any other byte
      // maps to 0.
      event == 0x7F && value.size >= 2 -> WearableMetronomeEvent.Wheel(
        if (value[1] == 0.toByte()) 1 else 0,
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      // Byte 3 is passed on as a signed Byte, so 0x80 arrives as -128.
      event == 0x12 && value.size >= 4 -> WearableMetronomeEvent.SongSwitch(
        value[3],
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      // The flag is true only when byte 3 equals 1; any other value, for example 0 or 2, gives
      // false.
      event == 0x01 && value.size >= 4 -> WearableMetronomeEvent.PlayPause(
        value[3] == 1.toByte(),
        notification.connectionGeneration,
        notification.serviceGeneration,
      )
      else -> {
        WearableMetronomeEvent.Raw(
          notification.characteristic,
          value,
          notification.connectionGeneration,
          notification.serviceGeneration,
        )
      }
    }
  }

  private fun decodeCore(
    product: WearableProduct,
    notification: BleNotification,
    value: ByteArray,
  ): WearableMetronomeEvent? {
    // Both flags require the characteristic to sit under the product's own primary service, so a
    // matching UUID under another service sets neither flag.
    val systemCharacteristic =
      notification.characteristic.characteristicUuid ==
        FendebexGattProfile.CORE_SYSTEM_OPERATION_CHARACTERISTIC_UUID &&
        notification.characteristic.serviceUuid == product.primaryServiceUuid
    val chargerCharacteristic =
      notification.characteristic.characteristicUuid ==
        FendebexGattProfile.CORE_CHARGER_STATE_CHARACTERISTIC_UUID &&
        notification.characteristic.serviceUuid == product.primaryServiceUuid
    // Anything not on the system or charger characteristic must belong to the metronome service;
    // otherwise null is returned.
    if (
      !systemCharacteristic &&
      !chargerCharacteristic &&
      notification.characteristic.serviceUuid != FendebexGattProfile.CORE_METRONOME_SERVICE
    ) {
      return null
    }
    val connectionGeneration = notification.connectionGeneration
    val serviceGeneration = notification.serviceGeneration

    if (systemCharacteristic) {
      // Only a one-byte value is looked up, and the byte indexes the SbSystemOperations
      // declaration order, so byte 3 selects the fourth constant. Empty, longer or out-of-range
      // values become Raw.
      val operation = value
        .singleOrNull()
        ?.toInt()
        ?.and(0xFF)
        ?.let { id -> SbSystemOperations.values().getOrNull(id) }
      return operation?.let {
        WearableMetronomeEvent.SystemOperation(
          it,
          connectionGeneration,
          serviceGeneration,
        )
      } ?: WearableMetronomeEvent.Raw(
        notification.characteristic,
        value,
        connectionGeneration,
        serviceGeneration,
      )
    }

    if (chargerCharacteristic) {
      return when (val result = DeviceProfileDecoders.decodeChargerState(product, value)) {
        is ProfileDecodeResult.Success -> WearableMetronomeEvent.ChargingStateChanged(
          result.value,
          connectionGeneration,
          serviceGeneration,
        )
        is ProfileDecodeResult.Failure -> WearableMetronomeEvent.Raw(
          notification.characteristic,
          value,
          connectionGeneration,
          serviceGeneration,
        )
      }
    }

    return when (notification.characteristic.characteristicUuid) {
      FendebexGattProfile.CORE_METRONOME_PLAY_PAUSE_CHARACTERISTIC_UUID -> {
        // Only a single byte of 1 or 2 is accepted: 1 gives true and 2 gives false. Anything else,
        // including an empty value, becomes Raw.
        if (value.size == 1 && value[0] in 1..2) {
          WearableMetronomeEvent.PlayPause(
            value[0] == 1.toByte(),
            connectionGeneration,
            serviceGeneration,
          )
        } else {
          WearableMetronomeEvent.Raw(
            notification.characteristic,
            value,
            connectionGeneration,
            serviceGeneration,
          )
        }
      }
      // Configuration, settings and sync payloads are passed through without parsing, length
      // checks or copying.
      FendebexGattProfile.CORE_METRONOME_CONFIGURATION_CHARACTERISTIC_UUID ->
        WearableMetronomeEvent.Configuration(value, connectionGeneration, serviceGeneration)
      FendebexGattProfile.CORE_METRONOME_SETTINGS_CHARACTERISTIC_UUID ->
        WearableMetronomeEvent.Settings(value, connectionGeneration, serviceGeneration)
      FendebexGattProfile.CORE_METRONOME_SYNC_CHARACTERISTIC_UUID ->
        WearableMetronomeEvent.TimestampSync(value, connectionGeneration, serviceGeneration)
      // decodeSetlist never returns null. Other characteristics under the metronome service fall
      // to the else branch and give null.
      FendebexGattProfile.CORE_METRONOME_SETLIST_CONTROL_CHARACTERISTIC_UUID ->
        decodeSetlist(notification, value)
      else -> null
    }
  }

  private fun decodeSetlist(
    notification: BleNotification,
    value: ByteArray,
  ): WearableMetronomeEvent {
    // The request form is exactly three bytes, with the REQUEST_SONG_INDEX command code first.
    if (
      value.size == 3 &&
      (value[0].toInt() and 0xFF) == SetlistControlCommand.REQUEST_SONG_INDEX.command
    ) {
      // Song index is sent as a little-endian 16-bit value.
      val songIndex = (value[1].toInt() and 0xFF) or ((value[2].toInt() and 0xFF) shl 8)
      // For example, bytes [command, 0x05, 0x01] give 5 or (1 shl 8) = 261.
      return WearableMetronomeEvent.SongIndexRequested(
        songIndex = songIndex,
        connectionGeneration = notification.connectionGeneration,
        serviceGeneration = notification.serviceGeneration,
      )
    }
    // Any other setlist payload, including a request of the wrong length, stays Raw.
    return WearableMetronomeEvent.Raw(
      notification.characteristic,
      value,
      notification.connectionGeneration,
      notification.serviceGeneration,
    )
  }
}
