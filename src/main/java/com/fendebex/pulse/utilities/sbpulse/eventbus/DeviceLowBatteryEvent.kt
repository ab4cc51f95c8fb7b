/*
 * Low-battery event holding a device name; the init block replaces a null name with a fixed
 * default.
 */
package com.fendebex.pulse.utilities.sbpulse.eventbus

class DeviceLowBatteryEvent(var deviceName: String?) {
    init {
        if (deviceName == null) {
            deviceName = "Fendebex Pulse"
        }
    }
}
