package com.fendebex.pulse.services

import com.fendebex.bluetooth.transport.BleResult
import com.fendebex.bluetooth.wearable.WearableDevice
import com.fendebex.devices.constants.SbDeviceColorConstants

// Sets the tapping color to white.
suspend fun WearableDevice.sendWhiteTappingColor(): BleResult<Unit> =
    metronome.sendTappingColor(SbDeviceColorConstants.sbdWhite)
