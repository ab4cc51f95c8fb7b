/*
 * Wraps a string-keyed map of devices in a single event object.
 */
package com.fendebex.pulse.utilities.sbpulse.eventbus;

import com.fendebex.devices.SbDevice;

import java.util.HashMap;

public class DevicesEvent {

    public HashMap<String, SbDevice> devices;

    public DevicesEvent(HashMap<String, SbDevice> devices) {
        // A null argument becomes an empty map, while a non-null map is kept by reference, not
        // copied.
        if (devices != null) this.devices = devices;
        else this.devices = new HashMap<>();
    }

}
