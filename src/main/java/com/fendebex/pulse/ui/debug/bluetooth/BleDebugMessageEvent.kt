/*
 * Pairs a text value with the SbDevice it belongs to, as one immutable event object.
 */
package com.fendebex.pulse.ui.debug.bluetooth

import com.fendebex.devices.SbDevice

class BleDebugMessageEvent {
    val value: String
    val device: SbDevice

    constructor(value: String, device: SbDevice) {
        this.value = value
        this.device = device
    }
}
