/*
 * Wraps a list of scanned devices; the field keeps the very list passed in, so later changes to
 * that list show through.
 */
package com.fendebex.pulse.eventbus;

import com.fendebex.pulse.bluetooth.PulseDevice;

import java.util.ArrayList;

public class ScannedDevicesEvent {

    public ArrayList<PulseDevice> scannedDevices;

    public ScannedDevicesEvent(ArrayList<PulseDevice> scannedDevices) {
        this.scannedDevices = scannedDevices;
    }
}
