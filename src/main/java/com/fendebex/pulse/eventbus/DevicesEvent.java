/*
 * Wraps a map of devices keyed by string and reports one device's battery level.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.bluetooth.PulseDevice;

import java.util.HashMap;
import java.util.Map;

public class DevicesEvent {

    public HashMap<String, PulseDevice> devices;

    public DevicesEvent(HashMap<String, PulseDevice> connectedDevices) {
        this.devices = connectedDevices;
    }

    /**
     * Returns the battery level of whichever entry the HashMap iterates first, which need not be
     * the first one added; an empty map yields 100.
     */
    public int getFirstDeviceBatteryLevel() {
        if (devices.size() > 0) {
            Map.Entry<String, PulseDevice> first = devices.entrySet().iterator().next();
            return first.getValue().getBatteryLevel();
        } else {
            return 100;
        }
    }
}
