/*
 * Sends the metronome configuration to a wearable, combining the tempo data with flags read from
 * the main service and from the optional core and pulse devices.
 */
package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.CoreDevice
import com.fendebex.devices.PulseDevice
import com.fendebex.devices.arch.data.SbMetronomeData

/**
 * A missing core or pulse, or an address the service doesn't know, falls back to false or 0f
 * instead of failing; the MIDI channel is always 15.
 */
suspend fun sendMetronomeConfiguration(
    device: WearableDevice,
    data: SbMetronomeData,
    service: MainService,
    core: CoreDevice?,
    address: String,
    pulse: PulseDevice?,
): BleResult<Unit> =
    device.metronome.sendConfiguration(
        metronomeData = data,
        midiChannel = 15,
        isCountInEnabled = service.isCountInEnabledFlag,
        isCountInEnabledFlagInBeatMap = false,
        writeMetaFlagsInMetronomeConfig = core?.supportsMetaFlagsInMetronomeConfig ?: false,
        isMidiClockInputSyncEnabled = service.isMidiClockInputSyncConnected,
        isFloatingPointBPMEnabled = service.getDevice(address)?.supportsFloatingPointBPM ?: false,
        hapticLatency = pulse?.latency ?: 0f,
    )
