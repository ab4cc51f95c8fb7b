/*
 * Sends one metronome configuration snapshot to several devices at once, one coroutine per address
 * in the caller's scope. Each coroutine looks up the device, reads its capabilities and the
 * service's count-in and MIDI clock state, sends the configuration with synchronization, logs the
 * result and pairs it with its address. awaitAll keeps the input order, so an empty address list
 * returns an empty list.
 */
package com.fendebex.pulse.services

import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.arch.data.SbMetronomeData
import com.fendebex.pulse.bluetooth.nordic.NordicMetronomeCommandExecutionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.sendConfigurationToDevices(
    addresses: List<String>,
    service: MainService,
    snapshot: SbMetronomeData,
    configurationChangedFlags: Int,
    updateOnlyAlgorithm: Boolean,
): List<Pair<String, NordicMetronomeCommandExecutionResult<Unit>>> {
    return addresses.map { address ->
        async {
            val device = service.getDevice(address)
            // Safe casts give null for devices of other types, so the capability flags fall back
            // to false and the latency to 0f.
            val coreDevice = device as? CoreDevice
            val pulseDevice = device as? PulseDevice
            val audibleCountInEnabled = service.isCountInEnabledFlag
            val supportsMetaFlags = coreDevice?.supportsMetaFlagsInMetronomeConfig ?: false
            val midiClockInputSyncConnected = service.isMidiClockInputSyncConnected()
            val supportsFloatingPointBPM = device?.supportsFloatingPointBPM ?: false
            val acquisitionLatency = pulseDevice?.latency ?: 0f
            val restartSequence = false
            val result = service.sendMetronomeConfigurationAndSynchronize(
                address = address,
                data = snapshot,
                configurationChangedFlags = configurationChangedFlags,
                countInEnabled = audibleCountInEnabled,
                updateOnlyAlgorithm = updateOnlyAlgorithm,
                supportsMetaFlags = supportsMetaFlags,
                isMidiClockInputSyncConnected = midiClockInputSyncConnected,
                supportsFloatingPointBpm = supportsFloatingPointBPM,
                pulseLatencyMs = acquisitionLatency,
            )
            // Each result is logged under the configuration_and_sync label before it is paired
            // with its address.
            service.logNordicMetronomeRoute("configuration_and_sync", address, result)
            address to result
        }
    }.awaitAll()
}
