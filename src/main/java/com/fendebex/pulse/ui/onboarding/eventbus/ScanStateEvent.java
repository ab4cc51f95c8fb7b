/*
 * Event carrying whether a device scan is currently running.
 */
package com.fendebex.pulse.ui.onboarding.eventbus;

public class ScanStateEvent {
    public boolean isScanning = false;

    public ScanStateEvent(boolean scanning) {
        this.isScanning = scanning;
    }
}
