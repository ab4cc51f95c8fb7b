/*
 * Carries a single scanning flag; the constructor always replaces its false default.
 */
package com.fendebex.pulse.eventbus;

public class ScanStateEvent {

    public boolean scanning = false;

    public ScanStateEvent(boolean scanning) {
        this.scanning = scanning;
    }

}
