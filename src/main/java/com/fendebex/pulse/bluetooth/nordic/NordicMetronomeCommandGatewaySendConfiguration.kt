/*
 * Forwards a metronome configuration update from a WearableDevice to its metronome member, passing
 * every argument unchanged and returning that member's BleResult as is.
 */
package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.arch.data.SbMetronomeData

/**
 * Named arguments bind each of the eight values by name, so reordering either signature cannot
 * silently swap the five adjacent Boolean flags.
 */
internal suspend fun WearableDevice.sendConfiguration(
    data: SbMetronomeData,
    configurationChangedFlags: Int,
    countInEnabled: Boolean,
    updateOnlyAlgorithm: Boolean,
    supportsMetaFlags: Boolean,
    isMidiClockInputSyncConnected: Boolean,
    supportsFloatingPointBpm: Boolean,
    pulseLatencyMs: Float,
): BleResult<Unit> =
    metronome.sendConfiguration(
        data = data,
        configurationChangedFlags = configurationChangedFlags,
        countInEnabled = countInEnabled,
        updateOnlyAlgorithm = updateOnlyAlgorithm,
        supportsMetaFlags = supportsMetaFlags,
        isMidiClockInputSyncConnected = isMidiClockInputSyncConnected,
        supportsFloatingPointBpm = supportsFloatingPointBpm,
        pulseLatencyMs = pulseLatencyMs,
    )
