package com.fendebex.pulse.bluetooth.nordic

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice

/** Sets the tap timer state on the device's metronome. */
suspend fun WearableDevice.setTapTimerActiveOn(enabled: Boolean): BleResult<Unit> {
    // Delegates to the metronome; the result carries any BLE failure.
    return this.metronome.setTapTimerActive(enabled)
}
