/*
 * Immutable event naming a device whose reconnection failed, along with its MAC address and device
 * type.
 */
package com.fendebex.devices.eventbus;

import com.fendebex.devices.constants.SbDeviceType;

public class ReconnectionFailedEvent {

    public final String macAddress;
    public final String name;
    public final SbDeviceType deviceType;

    /**
     * The deviceName argument is stored in the field called name.
     */
    public ReconnectionFailedEvent(String deviceName, String macAddress, SbDeviceType deviceType){
        this.name = deviceName;
        this.macAddress = macAddress;
        this.deviceType = deviceType;
    }
}
