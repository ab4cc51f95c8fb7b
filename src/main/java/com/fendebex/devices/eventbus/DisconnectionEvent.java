/*
 * Event holding a device's name, MAC address and whether the disconnect was intended; only the
 * intended flag can change later.
 */
package com.fendebex.devices.eventbus;

/**
 * eventbus for disconnect status
 *
 */
public class DisconnectionEvent {

  public final String name;
  public final String macAddress;
  public boolean intended;

  public DisconnectionEvent(String name, String macAddress, boolean intended) {
    this.name = name;
    this.macAddress = macAddress;
    this.intended = intended;
  }

}
