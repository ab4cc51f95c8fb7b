/*
 * Contract for a device reached over a connection. It holds the address, the connection state and
 * date, and paired Handler and Runnable slots for the connection and discovery timeouts, each with
 * a reset method. It also holds device information strings and a reconnection counter.
 */
package com.fendebex.devices.arch

import android.os.Handler

import com.fendebex.devices.SbDevice

import java.util.Date

interface ConnectableDevice: NameableDevice {
    val CONNECTION_TIMEOUT_MILLIS: Long

    var macAddress: String
    /**
     * MAX_SB_RECONNECTION_ATTEMPTS, defined as 2 in this package, sits alongside this counter.
     */
    var sbReconnectionAttempt: Int
    var connectionState: Int
    var connectionDate: Date?

    var isInFirstConnection: Boolean

    var connectionTimeoutRunnable: Runnable?
    var connectionTimeoutHandler: Handler?

    var discoveryTimeoutRunnable: Runnable?
    var discoveryTimeoutHandler: Handler?

    var productModelNumber: String
    var productManufacturer: String
    var serialNumber: String

    var alreadyRefreshedGattDatabaseAfterConnection: Boolean

    fun resetConnectionTimeoutCallback()
    fun resetDiscoveryTimeoutCallback()
    /**
     * bleAdvertisedLocalName defaults to null, so callers may pass only the manufacturer data.
     */
    fun setupPropertiesFromAdvertisementData(manufacturerData: ByteArray, bleAdvertisedLocalName: String? = null): Boolean
    fun devicesVisualStateIsEqual(sbDevice: SbDevice?): Boolean
}
