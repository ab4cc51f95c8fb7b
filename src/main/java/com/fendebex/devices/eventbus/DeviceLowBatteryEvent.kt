package com.fendebex.devices.eventbus

class DeviceLowBatteryEvent(deviceName: String?) {

    /**
     * The name of the device that triggered low battery.
     */
    var deviceName: String? = deviceName

    /**
     * A null name falls back to "Pulse". The property can still be set to null later.
     */
    init {
        if (deviceName == null) {
            this.deviceName = "Pulse"
        }
    }
}
