package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.PulseDevice

// Discreet mode is on whenever the visual indicator is disabled.
suspend fun setDiscreetMode(device: WearableDevice, pulse: PulseDevice): BleResult<Unit> =
    device.metronome.setDiscreetMode(!pulse.isVisualEnabled)
