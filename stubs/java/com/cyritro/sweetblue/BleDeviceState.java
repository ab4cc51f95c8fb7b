// Stand-in for SweetBlue's BleDeviceState (renamed SweetBlue copy, not served by any registry): the states a
// BleDevice of this stand-in can be in at once.
package com.cyritro.sweetblue;

public enum BleDeviceState
{
    /** Seen by a scan. */
    DISCOVERED,
    /** Not connected, nor connecting. */
    DISCONNECTED,
    /** The native GATT link is down (entered together with DISCONNECTED when the link drops). */
    BLE_DISCONNECTED,
    /** From connect() until the device is INITIALIZED or the attempt fails. */
    CONNECTING_OVERALL,
    /** A failed native connect is being tried again. */
    RETRYING_BLE_CONNECTION,
    /** Reconnecting after a link loss, within the reconnect filter's short-term attempts. */
    RECONNECTING_SHORT_TERM,
    /** Reconnecting after a link loss, once the short-term attempts are used up. */
    RECONNECTING_LONG_TERM,
    CONNECTED,
    SERVICES_DISCOVERED,
    BONDING,
    BONDED,
    /** Connected with services discovered: ready for reads, writes and notifications. */
    INITIALIZED
}
