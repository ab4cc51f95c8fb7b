/*
 * Holds name and address as final fields, plus a mutable color code and intented flag; the
 * constructor sets all four, so the flag's false default never survives.
 */
package com.fendebex.pulse.eventbus;

public class DisconnectionEvent {

    public final String  name;
    public final String  address;
    public       boolean intented = false;
    public       int     colorCode;

    public DisconnectionEvent(String name, String address, int colorCode, boolean intented) {
        this.name = name;
        this.address = address;
        this.intented = intented;
        this.colorCode = colorCode;
    }
}
