/*
 * Polls the battery level every 20 seconds while the metronome still yields a current context. The
 * read goes through the shared command mutex, so it does not overlap other commands. Each good
 * reading becomes a BatteryLevelChanged event stamped with that context's connection and service
 * generations.
 */
package com.fendebex.bluetooth.wearable.metronome

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.FendebexGattProfile
import com.fendebex.bluetooth.wearable.profile.DeviceProfileDecoders
import com.fendebex.bluetooth.wearable.profile.ProfileDecodeResult

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class BatteryRefreshJob(
  private val metronome: DefaultWearableDeviceMetronome,
  private val emit: suspend (WearableMetronomeEvent) -> Unit,
) {
  suspend fun run() {
    while (true) {
      delay(20_000L)
      // A null context ends the loop for good, and the job does not wait for a later connection.
      val context = metronome.currentContext("battery_refresh") ?: break
      val result =
        metronome.commandMutex.withLock {
          metronome.connection.read(
            FendebexGattProfile.BATTERY_LEVEL_CHARACTERISTIC,
            with(metronome) { metronome.operationOptions.forGeneration(context.generation) },
          )
        }
      // A failed read, or a read whose context is no longer current, is skipped until the next
      // tick, and undecodable values are dropped too.
      if (result !is BleResult.Success || !metronome.isCurrent(context)) {
        continue
      }
      when (val decoded = DeviceProfileDecoders.decodeBatteryPercentage(result.value)) {
        is ProfileDecodeResult.Success -> {
          val percent = decoded.value
          emit(
            WearableMetronomeEvent.BatteryLevelChanged(
              percentage = percent.toInt(),
              connectionGeneration = context.profile.connectionGeneration,
              serviceGeneration = context.profile.serviceGeneration,
            ),
          )
        }
        is ProfileDecodeResult.Failure -> Unit
      }
    }
  }
}
