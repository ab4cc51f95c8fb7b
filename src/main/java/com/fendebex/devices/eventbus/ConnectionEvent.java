/*
 * Event carrying a connected device together with its name and MAC address, both read from the
 * device when the event is created.
 */
package com.fendebex.devices.eventbus;

import com.fendebex.devices.SbDevice;

/**
 * eventbus for connect status
 *
 */
public class ConnectionEvent {

  public final String macAddress;
  public final String name;
  public final SbDevice device;

  public ConnectionEvent(SbDevice device) {
    this.name = device.getName();
    this.macAddress = device.getMacAddress();
    this.device = device;
  }
}
